/*
 * Shows a magnified tip preview inside a card. Callers paint into a 90-by-90 offscreen bitmap with
 * drawPreview, and the inner TipPreviewView scales that bitmap up to its own width and draws a
 * crosshair over it. getTipLength returns 45, half the bitmap's side.
 */
package com.nortator.academe.activity.rectify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nortator.academe.R;

public class RectifyEditorTipView extends CardView {

    private TipPreviewView tipView;

    public RectifyEditorTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        FrameLayout.LayoutParams params = generateDefaultLayoutParams();
        tipView = new TipPreviewView(context);
        addView(tipView, params);
    }

    public RectifyEditorTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectifyEditorTipView(Context context) {
        this(context, null, 0);
    }

    /**
     * Clears to black, then draws with the caller's matrix; the canvas exists only after the inner
     * view's first non-zero size.
     */
    public void drawPreview(Bitmap preview, Matrix matrix) {
        tipView.canvas.drawColor(Color.BLACK);
        tipView.canvas.drawBitmap(preview, matrix, null);
    }

    public int getTipLength() {
        return tipView.tipSize;
    }

    static class TipPreviewView extends View {

        private final int tipSize = 45;
        private Bitmap bitmap;
        private Canvas canvas;
        private Matrix matrix = new Matrix();
        private Paint paint = new Paint();
        private Path path = new Path();

        public TipPreviewView(Context context) {
            super(context);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Setup runs only on the first non-zero size; later resizes keep the bitmap, matrix
            // and crosshair from that first size.
            if (bitmap == null && w > 0) {
                bitmap = Bitmap.createBitmap(tipSize * 2, tipSize * 2, Bitmap.Config.RGB_565);
                canvas = new Canvas(bitmap);

                // Scales the 90-pixel bitmap to fill the view's width: w 180 gives scale 2.
                float scale = w / (float) (tipSize * 2);
                matrix.postScale(scale, scale);

                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(getResources().getColor(R.color.colorPrimary));
                paint.setStrokeWidth(5F);

                if (w > 0 && path.isEmpty()) {
                    // Two strokes, each a third of the view's side, cross at the centre: with w
                    // and h 180, the vertical line runs from y 60 to 120.
                    path.moveTo(w / 2, h / 2 - (h / 6));
                    path.lineTo(w / 2, h / 2 + (h / 6));
                    path.close();

                    path.moveTo(w / 2 - (w / 6), h / 2);
                    path.lineTo(w / 2 + (w / 6), h / 2);
                    path.close();
                }
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, matrix, null);
            }
            canvas.drawPath(path, paint);
        }
    }
}
