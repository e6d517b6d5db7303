/*
 * Video view that ignores the video's aspect ratio and takes whatever size the parent's specs
 * give.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AutoFitVideoView extends VideoView {
    public AutoFitVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AutoFitVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and the 0 default for
        // UNSPECIFIED. So an unbounded side measures to zero.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
