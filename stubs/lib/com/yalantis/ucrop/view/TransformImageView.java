/* Stand-in for uCrop's TransformImageView, in the modified form the app calls. */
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
     * onLoadComplete(): the image is loaded; onRotate(float): the angle changed; onScale(float):
     * the scale changed; onLoadFailure(Exception): the image could not be loaded.
     */
    public interface TransformImageListener {
        void onLoadComplete();

        void onRotate(float angle);

        void onScale(float scale);

        void onLoadFailure(Exception e);
    }

    protected final Matrix matrix = new Matrix();
    protected TransformImageListener listener;
    protected Uri outputUri;
    private final float[] values = new float[9];

    public TransformImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransformImageListener(TransformImageListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the input file; the crop is written to the output file later.
     */
    public void setImageUri(Uri input, Uri output) throws Exception {
        // This decodes at full size, on the calling thread, from a file path only; uCrop loads
        // content and remote URIs in a background task and samples large images down.
        Bitmap bitmap = BitmapFactory.decodeFile(input.getPath());
        if (bitmap == null) {
            Exception e = new IllegalArgumentException("cannot decode " + input);
            if (listener != null) {
                listener.onLoadFailure(e);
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
