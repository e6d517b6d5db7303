/*
 * Draws the shared cached bitmap, scaled and offset by the matrix last built from a RectifyHelper,
 * and draws nothing until both a matrix and a cached bitmap exist. The activity calls updateMatrix
 * with the preview fit and again with the final fit.
 */
package com.nortator.academe.activity.rectify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.nortator.academe.network.BitmapCache;

/**
 * 绘制预览图像的View
 */
public class RectifyImageDisplayView extends View {
    /**
     * Null until the first updateMatrix call.
     */
    private Matrix displayMatrix = null;

    public RectifyImageDisplayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RectifyImageDisplayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RectifyImageDisplayView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Bitmap bitmap = BitmapCache.getInstance().getBitmap();
        if (displayMatrix != null && bitmap != null) {
            canvas.drawBitmap(bitmap, displayMatrix, null);
        }
    }

    public void updateMatrix(RectifyHelper rectifyHelper, int padding) {
        displayMatrix = new Matrix();
        // Scale is applied before translation, so the offsets are in view pixels. For example,
        // scale 0.25 with offsetX 40 and padding 15 puts the image's left edge at x=55.
        displayMatrix.postScale(rectifyHelper.getScale(), rectifyHelper.getScale());
        displayMatrix.postTranslate(rectifyHelper.getOffsetX() + padding, rectifyHelper.getOffsetY() + padding);
        invalidate();
    }
}
