/*
 * A compact on/off switch made of two child views in a FrameLayout: a full-size track whose
 * enabled flag holds the checked state, and a thumb laid over it. A click flips the state through
 * setChecked, which notifies the listener, moves the thumb by changing its left margin and
 * animates it from its old spot. onSizeChanged works out how far the thumb moves once the width is
 * known. Until then the offset is 0, and checking the switch does not move the thumb sideways.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.nortator.academe.R;

/**
 * 精简开关控件
 */
public class SmallSwitch extends FrameLayout {

    /**
     * The track's enabled flag is the switch's only record of the checked state.
     */
    private View                                        track                   = null;
    private View                                        thumb                   = null;
    private int                                         thumbMargin             = 0;
    /**
     * Left margin that puts a checked thumb at the right end; it is set in onSizeChanged.
     */
    private int                                         thumbOffset             = 0;
    private FrameLayout.LayoutParams                    thumbParams;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public SmallSwitch(Context context) {
        this(context, null, 0);
    }

    public SmallSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmallSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SmallSwitch);
        {
            track = new View(context);
            track.setBackgroundResource(array.getResourceId(R.styleable.SmallSwitch_trackBackground, 0));
            // With no switchChecked attribute the switch starts checked.
            track.setEnabled(array.getBoolean(R.styleable.SmallSwitch_switchChecked, true));
            addView(track, generateDefaultLayoutParams());
        }
        // Defaults to 5 pixels, the same gap on all four sides of an unchecked thumb.
        thumbMargin = array.getDimensionPixelOffset(R.styleable.SmallSwitch_thumbMargin, 5);
        {
            int thumbSize = array.getDimensionPixelOffset(R.styleable.SmallSwitch_thumbSize, FrameLayout.LayoutParams.MATCH_PARENT);
            thumb = new View(getContext());
            thumb.setBackgroundResource(array.getResourceId(R.styleable.SmallSwitch_thumbBackground, 0));
            thumbParams = new FrameLayout.LayoutParams(thumbSize, thumbSize);
            thumbParams.setMargins(thumbMargin, thumbMargin, thumbMargin, thumbMargin);
            addView(thumb, thumbParams);
        }
        array.recycle();
        // Every click flips the current state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (track.isEnabled()) {
                    setChecked(false);
                } else {
                    setChecked(true);
                }
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Zero widths are skipped. For example, w = 100, margin 5 and thumb 40 give offset 50, so
        // a checked thumb's left edge sits 50 pixels in. Only a checked thumb is moved here, since
        // an unchecked one already uses plain margins.
        if (w > 0) {
            thumbOffset = w - thumbMargin * 2 - thumbParams.width;
            if (track.isEnabled()) {
                thumbParams.setMargins(thumbOffset, thumbMargin, thumbMargin, thumbMargin);
                thumb.requestLayout();
            }
        }
    }

    public void setChecked(boolean isChecked) {
        // Setting the current state again does nothing: no listener call and no animation.
        if (track.isEnabled() == isChecked) {
            return;
        } else {
            track.setEnabled(isChecked);
            if (checkedChangeListener != null) {
                // Passes null as the button because this view is not a CompoundButton. Listeners
                // must not use buttonView, and they run before the thumb moves.
                checkedChangeListener.onCheckedChanged(null,isChecked);
            }
            if (!isChecked) {
                thumbParams.setMargins(thumbMargin, thumbMargin, thumbMargin, thumbMargin);
                thumb.requestLayout();
                // The margin change snaps the thumb to the left. The animation starts it drawn
                // thumbOffset pixels to the right and slides it home over 300 ms.
                TranslateAnimation a = new TranslateAnimation(thumbOffset, 0, 0, 0);
                a.setDuration(300);
                a.setFillAfter(true);
                thumb.startAnimation(a);
            } else {
                thumbParams.setMargins(thumbOffset, thumbMargin, thumbMargin, thumbMargin);
                thumb.requestLayout();
                // After the snap to the right, the animation starts the thumb thumbOffset pixels
                // back to the left, where it was, and slides it into place.
                TranslateAnimation a = new TranslateAnimation(-thumbOffset, 0, 0, 0);
                a.setDuration(300);
                a.setFillAfter(true);
                thumb.startAnimation(a);
            }
        }
    }

    /**
     * Holds one listener; a new call replaces the previous one.
     */
    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }
}
