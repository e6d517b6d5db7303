/* Stand-in for uCrop's UCropView, in the modified form the app calls (the layout comes from getCropLayout()). */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Inflates the subclass's layout, which holds a GestureCropImageView and an OverlayView, and joins
 * the two.
 */
public abstract class UCropView extends FrameLayout {
    private GestureCropImageView cropImageView;
    private OverlayView overlayView;

    public UCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(getCropLayout(), this, true);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GestureCropImageView) {
                cropImageView = (GestureCropImageView) child;
            } else if (child instanceof OverlayView) {
                overlayView = (OverlayView) child;
            }
        }
        cropImageView.overlay = overlayView;
        overlayView.cropImageView = cropImageView;
    }

    public UCropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected abstract int getCropLayout();

    public GestureCropImageView getCropImageView() {
        return cropImageView;
    }

    public OverlayView getOverlayView() {
        return overlayView;
    }
}
