/*
 * The base view that holds the paper's and the image's fitted placement and lets one finger drag
 * the image within the paper. Touches go through a GestureDetector. onDown starts a drag only when
 * the press lands on the scaled image, onScroll moves imageRect within the paper and notifies the
 * callback, and ACTION_UP ends the drag. The subclass's onBitmapChanged recomputes the layout when
 * the width changes or a reload is requested, and only once the callback supplies a source bitmap.
 */
package com.nortator.academe.activity.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class ZoomableImageView extends View implements GestureDetector.OnGestureListener {
    private GestureDetector gestureDetector = null;
    protected DocumentViewCallback callback;
    protected boolean dragging = false;
    protected ImageFit paperRect;
    protected ImageFit imageRect;
    protected Matrix imageMatrix = new Matrix();

    public ZoomableImageView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
    }

    /**
     * Height-only changes do not trigger a refit.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        if (width != oldWidth) {
            if (width > 0 && callback != null && callback.getSourceBitmap() != null) {
                onBitmapChanged(callback.getSourceBitmap());
            }
        }
    }

    public void setCallback(DocumentViewCallback callback) {
        this.callback = callback;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Builds the transform from source to view: scale by fitScale × zoom, then offset by the
     * paper's position plus the image's offset within it. One Matrix is reused, so each call
     * overwrites what an earlier call returned.
     */
    public Matrix getImageMatrix() {
        imageMatrix.reset();
        imageMatrix.postScale(imageRect.fitScale * imageRect.zoom, imageRect.fitScale * imageRect.zoom);
        imageMatrix.postTranslate(paperRect.left + imageRect.left, paperRect.top + imageRect.top);
        return imageMatrix;
    }


    /**
     * Without a laid-out width, a callback or a source bitmap, or when reload is false, only a
     * redraw is requested.
     */
    public void refreshBitmap(boolean reload, float scale) {
        if (getWidth() > 0) {
            if (callback != null && callback.getSourceBitmap() != null) {
                if (reload) {
                    onBitmapChanged(callback.getSourceBitmap());
                    callback.onChanged();
                }
            }
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_UP means the detector never receives the up event.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dragging = false;
            return false;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * 暴露onBitmapChanged方法，由子类实现。
     */
    protected abstract void onBitmapChanged(Bitmap bitmap);

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!dragging) {
            return false;
        }
        float imageHeight = imageRect.height * imageRect.zoom;
        float imageWidth = imageRect.width * imageRect.zoom;
        // distanceX and distanceY are the previous position minus the current one, so subtracting
        // them moves the image with the finger; the results are then clamped so the image stays
        // within the paper.
        float newTop = imageRect.top - distanceY;
        float newLeft = imageRect.left - distanceX;
        imageRect.top = clamp(newTop, 0, paperRect.height - imageHeight);
        imageRect.left = clamp(newLeft, 0, paperRect.width - imageWidth);
        invalidate();
        callback.onChanged();
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        float x = e.getX() - paperRect.left;
        float y = e.getY() - paperRect.top;
        float width = imageRect.width * imageRect.zoom;
        float height = imageRect.height * imageRect.zoom;
        if (x > imageRect.left && x < imageRect.left + width && y > imageRect.top && y < imageRect.top + height) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        // no further action needed.
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // no further action needed.
    }

    /**
     * Truncates to int, so any sub-pixel movement is lost on each step.
     */
    private int clamp(float point, float min, float max) {
        if (point < min) {
            return (int) min;
        }
        if (point > max) {
            return (int) max;
        }
        return (int) point;
    }
}
