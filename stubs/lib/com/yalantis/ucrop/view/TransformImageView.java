/* Stand-in for uCrop's TransformImageView, in the modified form the app calls (obfuscated names kept as called). */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows a bitmap through a matrix that the subclass scales, turns and moves.
 */
public class TransformImageView extends ImageView {

    /**
     * a(): the image is loaded; a(float): the angle changed; b(float): the scale changed;
     * a(Exception): the image could not be loaded.
     */
    public interface a_2 {
        void a();

        void a(float angle);

        void b(float scale);

        void a(Exception e);
    }

    protected final Matrix matrix = new Matrix();
    protected a_2 listener;
    protected Uri outputUri;
    private final float[] values = new float[9];

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(a_2 listener) {
        this.listener = listener;
    }

    /**
     * Loads the input file; the crop is written to the output file later.
     */
    public void a(Uri input, Uri output) throws Exception {
        Bitmap bitmap = BitmapFactory.decodeFile(input.getPath());
        if (bitmap == null) {
            Exception e = new IllegalArgumentException("cannot decode " + input);
            if (listener != null) {
                listener.a(e);
            }
            throw e;
        }
        outputUri = output;
        setImageBitmap(bitmap);
    }

    public Bitmap getViewBitmap() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    public float getCurrentScale() {
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    public float getCurrentAngle() {
        matrix.getValues(values);
        return (float) -Math.toDegrees(Math.atan2(values[Matrix.MSKEW_X], values[Matrix.MSCALE_X]));
    }

    protected void applyMatrix() {
        setImageMatrix(matrix);
        invalidate();
    }
}
