package com.nortator.academe.activity.document;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yalantis.ucrop.view.OverlayView;

/**
 * Overlay whose touches go to the base class only when a(x, y) returns below 4. All other touches
 * are left unconsumed.
 */
public class CropImageOverlay extends OverlayView {

    public CropImageOverlay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CropImageOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageOverlay(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (a(event.getX(), event.getY()) < 4) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void resetCropArea() {
        c();
        postInvalidate();
    }

    // Fits the crop rectangle to the view after a 90 degree turn and returns the needed zoom and shift.
    public ImageFit applyTargetAspect() {
        ImageFit imageFit = new ImageFit();

        float oldWidth = a.width();
        float oldHeight = a.height();
        float oldCenterX = a.centerX();
        float oldCenterY = a.centerY();

        // g_3 becomes old height over old width, the aspect after a quarter turn. For example, 400
        // by 300 gives 0.75.
        g_3 = a.height() / oldWidth;

        // If the full-width rectangle would be taller than d, it is fitted to height d and centred
        // horizontally. Otherwise it is centred vertically. For example, c 1000 with g_3 0.75
        // gives height 1333; with d 1200 the width becomes 900 and halfDiff 50.
        final int height = (int) (c / g_3);
        if (height > d) {
            final int width = (int) (d * g_3);
            int halfDiff = (c - width) / 2;
            a.set(getPaddingLeft() + halfDiff, getPaddingTop(), width + getPaddingLeft() +
                    halfDiff, getPaddingTop() + d);
        } else {
            int halfDiff = (d - height) / 2;
            a.set(getPaddingLeft(), getPaddingTop() + halfDiff, getPaddingLeft() + c,
                    height + getPaddingTop() + halfDiff);
        }
        // The new width is divided by the old height because the sides swap after the turn.
        imageFit.fitScale = a.width() / oldHeight;
        imageFit.left = (int) (a.centerX() - oldCenterX);
        imageFit.top = (int) (a.centerY() - oldCenterY);

        e();
        postInvalidate();
        return imageFit;
    }

}
