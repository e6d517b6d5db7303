package com.nortator.academe.activity.document;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yalantis.ucrop.view.OverlayView;

/**
 * Overlay whose touches go to the base class only when getCurrentTouchIndex(x, y) returns below 4.
 * All other touches are left unconsumed.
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
        if (getCurrentTouchIndex(event.getX(), event.getY()) < 4) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void resetCropArea() {
        setupCropBounds();
        postInvalidate();
    }

    // Fits the crop rectangle to the view after a 90 degree turn and returns the needed zoom and shift.
    public ImageFit applyTargetAspect() {
        ImageFit imageFit = new ImageFit();

        float oldWidth = mCropViewRect.width();
        float oldHeight = mCropViewRect.height();
        float oldCenterX = mCropViewRect.centerX();
        float oldCenterY = mCropViewRect.centerY();

        // mTargetAspectRatio becomes old height over old width, the aspect after a quarter turn. For
        // example, 400 by 300 gives 0.75.
        mTargetAspectRatio = mCropViewRect.height() / oldWidth;

        // If the full-width rectangle would be taller than mThisHeight, it is fitted to that height
        // and centred horizontally. Otherwise it is centred vertically. For example, mThisWidth 1000
        // with mTargetAspectRatio 0.75 gives height 1333; with mThisHeight 1200 the width becomes
        // 900 and halfDiff 50.
        final int height = (int) (mThisWidth / mTargetAspectRatio);
        if (height > mThisHeight) {
            final int width = (int) (mThisHeight * mTargetAspectRatio);
            int halfDiff = (mThisWidth - width) / 2;
            mCropViewRect.set(getPaddingLeft() + halfDiff, getPaddingTop(), width + getPaddingLeft() +
                    halfDiff, getPaddingTop() + mThisHeight);
        } else {
            int halfDiff = (mThisHeight - height) / 2;
            mCropViewRect.set(getPaddingLeft(), getPaddingTop() + halfDiff, getPaddingLeft() + mThisWidth,
                    height + getPaddingTop() + halfDiff);
        }
        // The new width is divided by the old height because the sides swap after the turn.
        imageFit.fitScale = mCropViewRect.width() / oldHeight;
        imageFit.left = (int) (mCropViewRect.centerX() - oldCenterX);
        imageFit.top = (int) (mCropViewRect.centerY() - oldCenterY);

        updateGridPoints();
        postInvalidate();
        return imageFit;
    }

}
