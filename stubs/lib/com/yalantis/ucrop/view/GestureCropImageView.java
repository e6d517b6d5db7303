/* Stand-in for uCrop's GestureCropImageView, in the modified form the app calls. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.yalantis.ucrop.callback.BitmapCropCallback;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image under the crop frame: it is dragged and pinched by touch, turned and zoomed by the
 * calls below, kept covering the frame, and cut to the frame by cropAndSaveImage.
 */
public class GestureCropImageView extends TransformImageView {
    private final RectF cropRect = new RectF();
    private boolean fitPending;
    OverlayView overlay;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                postScale(detector.getScaleFactor());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                postTranslate(-distanceX, -distanceY);
                return true;
            }
        });
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitPending = true;
        if (overlay != null && overlay.getTargetAspectRatio() == 0) {
            overlay.setTargetAspectRatio(bitmap.getWidth() / (float) bitmap.getHeight());
        }
        if (!cropRect.isEmpty()) {
            setCropRect(cropRect);
        }
        if (listener != null) {
            listener.onLoadComplete();
        }
    }

    /**
     * The frame moved (from the overlay). A newly loaded image is first fitted to cover it.
     */
    void setCropRect(RectF rect) {
        cropRect.set(rect);
        Bitmap bitmap = getViewBitmap();
        if (fitPending && bitmap != null && !cropRect.isEmpty()) {
            fitPending = false;
            float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                    cropRect.centerY() - bitmap.getHeight() * scale / 2);
            applyMatrix();
        }
    }

    /**
     * Its aspect ratio goes to the overlay, which sets the frame.
     */
    public void setTargetAspectRatio(float ratio) {
        if (overlay != null) {
            overlay.setTargetAspectRatio(ratio);
        }
    }

    /**
     * This stand-in has no turning gesture, so there is nothing to switch.
     */
    public void setRotateEnabled(boolean enabled) {
    }

    /**
     * Turns the image about the frame's centre by the given degrees.
     */
    public void postRotate(float angle) {
        matrix.postRotate(angle, cropRect.centerX(), cropRect.centerY());
        applyMatrix();
        if (listener != null) {
            listener.onRotate(getCurrentAngle());
        }
    }

    /**
     * Zooms by the given factor about the frame's centre.
     */
    public void postScale(float factor) {
        // This scale has no limits here; uCrop skips a factor that would take the scale past its
        // maximum or minimum.
        matrix.postScale(factor, factor, cropRect.centerX(), cropRect.centerY());
        applyMatrix();
        if (listener != null) {
            listener.onScale(getCurrentScale());
        }
    }

    /**
     * Zooms to the given scale (in this stand-in also one above the present scale).
     */
    public void zoomOutImage(float scale) {
        // uCrop zooms out only to a scale at or above the minimum; this applies any scale.
        postScale(scale / getCurrentScale());
    }

    public void postTranslate(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * Stops running animations; this stand-in moves the image at once, so there are none.
     */
    public void cancelAllAnimations() {
    }

    public void setImageToWrapCropBounds() {
        setImageToWrapCropBounds(false);
    }

    /**
     * The smallest scale at which the image, at its present angle, still covers the frame.
     */
    public float getMinScale() {
        Bitmap bitmap = getViewBitmap();
        double radians = Math.toRadians(getCurrentAngle());
        double cos = Math.abs(Math.cos(radians));
        double sin = Math.abs(Math.sin(radians));
        return (float) Math.max((cropRect.width() * cos + cropRect.height() * sin) / bitmap.getWidth(),
                (cropRect.width() * sin + cropRect.height() * cos) / bitmap.getHeight());
    }

    /**
     * Zooms the image up to cover the frame if needed and moves it so that no corner of the frame
     * lies outside it. Moves happen at once, whether animated or not.
     */
    public void setImageToWrapCropBounds(boolean animate) {
        Bitmap bitmap = getViewBitmap();
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        if (getCurrentScale() < getMinScale()) {
            zoomOutImage(getMinScale());
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] corners = {cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
        inverse.mapPoints(corners);
        float[] shift = new float[2];
        for (int axis = 0; axis < 2; axis++) {
            float min = Math.min(Math.min(corners[axis], corners[axis + 2]), Math.min(corners[axis + 4], corners[axis + 6]));
            float max = Math.max(Math.max(corners[axis], corners[axis + 2]), Math.max(corners[axis + 4], corners[axis + 6]));
            int size = axis == 0 ? bitmap.getWidth() : bitmap.getHeight();
            shift[axis] = min < 0 ? -min : max > size ? size - max : 0;
        }
        matrix.mapVectors(shift);
        postTranslate(-shift[0], -shift[1]);
    }

    /**
     * Cuts the frame out of the image at the image's own resolution and hands it to the callback,
     * or writes it to the output Uri.
     */
    public void cropAndSaveImage(Bitmap.CompressFormat format, int quality, BitmapCropCallback callback) {
        Bitmap source = getViewBitmap();
        float scale = getCurrentScale();
        // The crop runs at once on the calling thread here; uCrop crops in a background task and
        // answers on the main thread.
        Bitmap result = Bitmap.createBitmap(Math.round(cropRect.width() / scale),
                Math.round(cropRect.height() / scale), Bitmap.Config.ARGB_8888);
        Matrix cut = new Matrix(matrix);
        cut.postTranslate(-cropRect.left, -cropRect.top);
        cut.postScale(1 / scale, 1 / scale);
        new Canvas(result).drawBitmap(source, cut, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (callback.onBitmapCropped(result)) {
            callback.onBitmapCropped();
            return;
        }
        try (FileOutputStream out = new FileOutputStream(outputUri.getPath())) {
            result.compress(format, quality, out);
        } catch (IOException e) {
            return;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] origin = {cropRect.left, cropRect.top};
        inverse.mapPoints(origin);
        callback.onBitmapCropped(outputUri, (int) origin[0], (int) origin[1]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // There is no double-tap zoom here, unlike uCrop's view.
        gestureDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            setImageToWrapCropBounds();
        }
        return true;
    }
}
