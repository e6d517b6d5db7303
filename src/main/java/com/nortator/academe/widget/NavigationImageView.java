/*
 * Image view that remembers the drawable resource id last shown through setNavigation, so callers
 * can ask which icon it holds.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class NavigationImageView extends AppCompatImageView {

    private int navigationId;

    public NavigationImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NavigationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationImageView(Context context) {
        super(context);
    }

    public void setNavigation(int resId) {
        setImageResource(resId);

        // Only this setter records the id. Calling setImageResource directly leaves it unchanged,
        // and it is 0 until first set.
        this.navigationId = resId;
    }

    public int getNavigation() {
        return this.navigationId;
    }
}
