/*
 * Draws one bitmap scaled into a box covering 70% of its fitted area, centred in the view, and
 * lets callers stretch it about that box's centre. Layout waits until both a bitmap and a non-zero
 * width exist, triggered by whichever of setBitmap or onSizeChanged comes last. updateMatrix then
 * rebuilds the drawing matrix from fitRect.
 */
package com.nortator.academe.activity.modify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;

import com.nortator.academe.activity.document.ImageFit;

public class ModifyScaleView extends View {

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private ImageFit fitRect;

    public ModifyScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ModifyScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModifyScaleView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && bitmap != null) {
            layoutBitmap(bitmap, w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (getWidth() > 0) {
            layoutBitmap(this.bitmap, getWidth(), getHeight());
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    private void layoutBitmap(Bitmap bitmap, int w, int h) {
        fitRect = ImageFit.fit(bitmap.getWidth(), bitmap.getHeight(), w, h);
        // Offsets are added before width and height shrink because they need the unshrunk size: a
        // fitted width of 1000 moves left by 150 and leaves width 700, so the 70% box stays
        // centred.
        fitRect.fitScale *= 0.7F;
        fitRect.top += (int) (fitRect.height * 0.15F);
        fitRect.left += (int) (fitRect.width * 0.15F);

        fitRect.height = fitRect.height * 7 / 10;
        fitRect.width = fitRect.width * 7 / 10;

        updateMatrix(1F, 1F);
    }

    public void updateMatrix(float scaleX, float scaleY) {
        if (fitRect != null) {
            matrix.reset();

            matrix.postScale(fitRect.fitScale * scaleX, fitRect.fitScale * scaleY);

            // Shifts by half the space the stretch gives up, keeping the box centre fixed: width
            // 700 and scaleX 0.5 add 175 to left.
            float x = fitRect.left + ((1F - scaleX) * fitRect.width / 2F);
            float y = fitRect.top + ((1F - scaleY) * fitRect.height / 2F);

            matrix.postTranslate(x, y);
            invalidate();
        }
    }

}
