/*
 * Shows a loaded page bitmap fitted into 70% of the view and centered, stretched separately along
 * each axis by two slider values, and hands out copies stretched the same way. The callback
 * methods feed it: onBitmapLoaded sets what is drawn, while onScaleChanged only records the bitmap
 * to export. fitToView computes fitRect once both a bitmap and a size are known. onChanged
 * rebuilds the shared matrix from fitRect and the two scales, and does nothing until fitRect
 * exists.
 */
package com.nortator.academe.activity.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.nortator.academe.network.BitmapCache;

/**
 * 可分别调节横向、纵向缩放的文档预览。
 */

public class DocumentScaleView extends View implements DocumentViewCallback {
    private float scaleY = 1;
    private float scaleX = 1;
    private Bitmap bitmap;
    private Bitmap exportBitmap;
    private Matrix matrix = new Matrix();
    /**
     * Fit box after the 70% shrink; null until both a bitmap and a non-zero width are known.
     */
    private ImageFit fitRect;

    public DocumentScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DocumentScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DocumentScaleView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && bitmap != null) {
            fitToView(bitmap, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    public void onScaleChanged(Bitmap source, float scale) {
        exportBitmap = source;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        this.bitmap = bitmap;
        // The view may not be laid out yet; in that case onSizeChanged does the fit later.
        if (getWidth() > 0 && this.bitmap != null) {
            fitToView(this.bitmap, getWidth(), getHeight());
        }
    }

    @Override
    public void onChanged() {
        if (fitRect != null) {
            matrix.reset();
            matrix.postScale(fitRect.fitScale * scaleX, fitRect.fitScale * scaleY);
            // Shifting by half the size change keeps the middle of fitRect fixed: left + (1 - s) *
            // w / 2 + s * w / 2 = left + w / 2. For w = 700 and scaleX 1.3, dx = left - 105, so
            // the stretched image overhangs 105 px on each side.
            float dy = fitRect.top + (1 - scaleY) * fitRect.height / 2;
            float dx = fitRect.left + (1 - scaleX) * fitRect.width / 2;
            matrix.postTranslate(dx, dy);
            invalidate();
        }
    }

    @Override
    public Bitmap getBitmap() {
        return scaleBitmap(bitmap);
    }

    @Override
    public Bitmap getSourceBitmap() {
        Bitmap result = scaleBitmap(exportBitmap);
        // The result is also left in the shared BitmapCache slot, where the next screen can pick
        // it up.
        BitmapCache.getInstance().setBitmap(result);
        return result;
    }

    @Override
    public Matrix getSourceMatrix() {
        // Returns the field itself, so later onChanged calls change the matrix the caller holds.
        return matrix;
    }

    // Applies the current scales, keeping each side below 4096 px where possible.
    private Bitmap scaleBitmap(Bitmap bitmap) {
        // At scale 1 on both axes the same bitmap instance is returned. Any exception, including
        // one from a null bitmap, gives null.
        if (scaleX != 1 || scaleY != 1) {
            try {
                Matrix matrix = new Matrix();

                if (bitmap.getWidth() * scaleX < 4096 && bitmap.getHeight() * scaleY < 4096) {
                    matrix.postScale(scaleX, scaleY);
                } else if (bitmap.getHeight() * scaleY < 4096) {
                    // Only the width overflows, so both axes are multiplied by the same factor and
                    // the X:Y stretch ratio is kept. For width 3000 at scaleX 1.5 (4500 px), sx is
                    // about 0.91 and the output width comes out at 4096.
                    float sx = 4096 / (bitmap.getWidth() * scaleX);
                    matrix.postScale(sx * scaleX, sx * scaleY);
                } else if (bitmap.getWidth() * scaleX < 4096) {
                    float sy = 4096 / (bitmap.getHeight() * scaleY);
                    matrix.postScale(sy * scaleX, sy * scaleY);
                } else {
                    float sx = 4096 / (bitmap.getWidth() * scaleX);
                    float sy = 4096 / (bitmap.getHeight() * scaleY);
                    // Both sides overflow, so the smaller factor is used; the side that overflows
                    // more then lands at 4096.
                    sx = sx < sy ? sx : sy;
                    matrix.postScale(sx * scaleX, sx * scaleY);
                }
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            } catch (Exception ex) {
                return null;
            }
        } else {
            return bitmap;
        }
    }

    public void setScaleY(int y) {
        // Maps a slider value to a factor: 100 gives 1, 433 gives 2, and 0 gives about 0.70.
        scaleY = 1 + (y - 100) / 333.0f;
        onChanged();
    }

    public void setScaleX(int x) {
        scaleX = 1 + (x - 100) / 333.0f;
        onChanged();
    }

    // Fits the bitmap into the view, shrunk to 70% and centered.
    private void fitToView(Bitmap bitmap, int width, int height) {
        fitRect = ImageFit.fit(bitmap.getWidth(), bitmap.getHeight(), width, height);
        fitRect.fitScale = fitRect.fitScale * 0.7f;
        // Top and left move by 15% of the full-size box before height and width shrink, so the 70%
        // box stays centered. A 1000×800 box at 0,0 becomes left 150, top 120, 700×560.
        fitRect.top += (int) (fitRect.height * 0.15f);
        fitRect.left += (int) (fitRect.width * 0.15f);
        fitRect.height = fitRect.height * 7 / 10;
        fitRect.width = fitRect.width * 7 / 10;
        onChanged();
    }
}
