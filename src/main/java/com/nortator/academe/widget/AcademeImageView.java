/*
 * An ImageView that adds only one stored integer resource id: setResetResource records it and
 * getResetResource returns it. The shown code never applies that id to the image. All three
 * constructors pass straight through to ImageView.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class AcademeImageView extends ImageView {

    public AcademeImageView(Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public AcademeImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AcademeImageView(final Context context) {
        super(context);
    }

    public void setResetResource(int resId) {
        if (resetResource == resId) {
            return;
        }
        resetResource = resId;
    }

    public int getResetResource() {
        return resetResource;
    }

    /**
     * Stays 0 until setResetResource is called.
     */
    private int resetResource;

}
