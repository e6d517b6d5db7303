package com.nortator.academe.activity.modify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nortator.academe.activity.document.ImageFit;
import com.yalantis.ucrop.view.OverlayView;

public class ModifyOverlayView extends OverlayView {


    public ModifyOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ModifyOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModifyOverlayView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only touches where getCurrentTouchIndex(x, y) is below 4 reach the base class. Returning
        // false on a down event means the rest of that gesture is not delivered here.
        if (getCurrentTouchIndex(e.getX(), e.getY()) < 4) {
            return super.onTouchEvent(e);
        } else {
            return false;
        }
    }

    public void refresh() {
        setupCropBounds();
        postInvalidate();
    }

    /**
     * Returns the scale and the center shift the image needs to follow the refitted rectangle.
     */
    public ImageFit fitCropArea() {

        ImageFit cropResult = new ImageFit();
        float width = mCropViewRect.width();
        float height = mCropViewRect.height();
        float x = mCropViewRect.centerX();
        float y = mCropViewRect.centerY();

        // swap the crop rectangle's sides (a quarter turn) and fit it into the view
        mTargetAspectRatio = mCropViewRect.height() / width;
        // Fits the height first and falls back to fitting the width if it overflows mThisHeight.
        // area is half the leftover, which centers the rectangle. Example: mThisWidth 1000,
        // mTargetAspectRatio 0.5 gives fitHeight 2000; with mThisHeight 1500, fitWidth is 750 and
        // area is 125.
        int fitHeight = (int) (mThisWidth / mTargetAspectRatio);
        if (fitHeight > mThisHeight) {
            int fitWidth = (int) (mThisHeight * mTargetAspectRatio);
            int area = (mThisWidth - fitWidth) / 2;
            mCropViewRect.set(getPaddingLeft() + area, getPaddingTop(), getPaddingLeft() + area + fitWidth, getPaddingTop() + mThisHeight);
        } else {
            int area = (mThisHeight - fitHeight) / 2;
            mCropViewRect.set(getPaddingLeft(), getPaddingTop() + area, getPaddingLeft() + mThisWidth, getPaddingTop() + area + fitHeight);
        }

        // the old height becomes the new width after the turn
        cropResult.fitScale = mCropViewRect.width() / height;
        // Offsets are in pixels and the int cast truncates them toward zero.
        cropResult.left = (int) (mCropViewRect.centerX() - x);
        cropResult.top = (int) (mCropViewRect.centerY() - y);

        updateGridPoints();
        postInvalidate();
        return cropResult;
    }


}
