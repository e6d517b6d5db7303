/*
 * A card that holds a child view acting as a magnifier. zoomTo builds a matrix that draws the
 * cached bitmap enlarged with a given point at the centre, and the child paints it under a
 * crosshair through that centre. clearZoom drops the matrix and hides the card, and the child
 * draws nothing until zoomTo runs again.
 */
package com.nortator.academe.activity.rectify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import com.nortator.academe.R;
import com.nortator.academe.network.BitmapCache;

import org.opencv.core.Point;

public class RectifyImageZoomView extends CardView {

    // 放大时的参数
    private Paint borderPaint = new Paint();
    private Path crosshairPath = new Path();
    private MagnifierView previewView; // 要放大的随手指移动的view
    private Matrix zoomMatrix = null; // 放大是的那个mtx


    public RectifyImageZoomView(Context context) {
        this(context,null);
    }

    public RectifyImageZoomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RectifyImageZoomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        previewView = new MagnifierView(context);
        addView(previewView,generateDefaultLayoutParams());
        previewView.setBackgroundColor(Color.BLACK);

        float density = context.getResources().getDisplayMetrics().density;

        borderPaint.setColor(context.getResources().getColor(R.color.colorPrimary));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1f * density);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The crosshair is rebuilt only for a new positive width; a change in height alone keeps
        // the old lines.
        if ( w > 0 && w != oldw){
            crosshairPath.reset();
            crosshairPath.moveTo(0,h/2);
            crosshairPath.lineTo(w,h/2);

            crosshairPath.moveTo(w/2,0);
            crosshairPath.lineTo(w/2,h);
        }
    }



    /**
     * 手动刷新放大镜的效果，由触摸事件激活，传入图片上的点和缩放比例，
     * 把该点放大两倍后移到放大镜中心
     */
    public void zoomTo(Point point,float scale){

        if (zoomMatrix == null){
            zoomMatrix = new Matrix();
        }else {
            zoomMatrix.reset();
        }

        // Scales by twice the given scale, then translates so the scaled point sits at half the
        // width on both axes. For example, point (100, 50), scale 0.5 and width 200 give dx
        // 100-100 = 0 and dy 100-50 = 50.
        zoomMatrix.postScale(2 * scale,2 * scale);

        int magRadius = getWidth()/2;

        int dx = magRadius - (int) (point.x * 2 * scale);
        int dy = magRadius - (int) (point.y * 2 * scale);

        zoomMatrix.postTranslate(dx,dy);

        // Only the child is invalidated; its onDraw reads the new matrix.
        previewView.invalidate();
    }


    /**
     * 移除放大镜里的图
     */
    public void clearZoom(){
        zoomMatrix = null;
        previewView.invalidate();
        setVisibility(View.GONE);
    }

    private class MagnifierView extends View{

        public MagnifierView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Bitmap bitmap = BitmapCache.getInstance().getBitmap();
            // Nothing is drawn without a cached bitmap or after clearZoom, which leaves the black
            // background. The crosshair appears only together with the image.
            if (bitmap != null && zoomMatrix != null){
                canvas.drawBitmap(bitmap,zoomMatrix,null);
                // 画十字线
                canvas.drawPath(crosshairPath,borderPaint);
            }
        }

    }
}
