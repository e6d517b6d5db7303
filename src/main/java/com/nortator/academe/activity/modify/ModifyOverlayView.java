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
        // Only touches where a(x, y) is below 4 reach the base class. Returning false on a down
        // event means the rest of that gesture is not delivered here.
        if (a(e.getX(), e.getY()) < 4) {
            return super.onTouchEvent(e);
        } else {
            return false;
        }
    }

    public void refresh() {
        c();
        postInvalidate();
    }

    /**
     * Returns the scale and the center shift the image needs to follow the refitted rectangle.
     */
    public ImageFit fitCropArea() {

        ImageFit cropResult = new ImageFit();
        float width = a.width();
        float height = a.height();
        float x = a.centerX();
        float y = a.centerY();

        // swap the crop rectangle's sides (a quarter turn) and fit it into the view
        g_3 = a.height() / width;
        // Fits the height first and falls back to fitting the width if it overflows d. area is
        // half the leftover, which centers the rectangle. Example: c 1000, g_3 0.5 gives fitHeight
        // 2000; with d 1500, fitWidth is 750 and area is 125.
        int fitHeight = (int) (c / g_3);
        if (fitHeight > d) {
            int fitWidth = (int) (d * g_3);
            int area = (c - fitWidth) / 2;
            a.set(getPaddingLeft() + area, getPaddingTop(), getPaddingLeft() + area + fitWidth, getPaddingTop() + d);
        } else {
            int area = (d - fitHeight) / 2;
            a.set(getPaddingLeft(), getPaddingTop() + area, getPaddingLeft() + c, getPaddingTop() + area + fitHeight);
        }

        // the old height becomes the new width after the turn
        cropResult.fitScale = a.width() / height;
        // Offsets are in pixels and the int cast truncates them toward zero.
        cropResult.left = (int) (a.centerX() - x);
        cropResult.top = (int) (a.centerY() - y);

        e();
        postInvalidate();
        return cropResult;
    }


}
