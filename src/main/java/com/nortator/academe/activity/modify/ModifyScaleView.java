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
    private ImageFit cropResult;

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

    /**
     * Stores the bitmap. If the view has no width yet, layout waits for onSizeChanged.
     */
    public void setBitmapUri(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (getWidth() > 0) {
            layoutBitmap(this.bitmap, getWidth(), getHeight());
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Shrinks the fitted bitmap to 70% and shifts it by 15% of each fitted side, so it stays
     * centered. Example: fitted width 1000 gives width 700 at offset +150.
     */
    private void layoutBitmap(Bitmap bitmap, int w, int h) {
        cropResult = ImageFit.fit(bitmap.getWidth(), bitmap.getHeight(), w, h);
        cropResult.fitScale *= 0.7F;
        // The offsets use the sizes before they shrink, so these lines must stay above the two
        // below.
        cropResult.top += (int) (cropResult.height * 0.15F);
        cropResult.left += (int) (cropResult.width * 0.15F);

        cropResult.height = cropResult.height * 7 / 10;
        cropResult.width = cropResult.width * 7 / 10;

        updateMatrix(1F, 1F);
    }

    /**
     * Scales are relative to the laid-out size, and 1 draws it as laid out. The translation keeps
     * the center fixed: with width 700 and scaleX 0.5, x moves right by 175.
     */
    public void updateMatrix(float scaleX, float scaleY) {
        if (cropResult != null) {
            matrix.reset();

            matrix.postScale(cropResult.fitScale * scaleX, cropResult.fitScale * scaleY);

            float x = cropResult.left + ((1F - scaleX) * cropResult.width / 2F);
            float y = cropResult.top + ((1F - scaleY) * cropResult.height / 2F);

            matrix.postTranslate(x, y);
            invalidate();
        }
    }

}
