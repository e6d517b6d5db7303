/*
 * Turns SeekBar on its side by swapping width and height when measuring and sizing and by rotating
 * the canvas when drawing, while touches are mapped here from the y coordinate. Touch events never
 * reach SeekBar's own handling, so only the VerticalSeekBarListener hears of a drag.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and dragged bottom to top: the top end is the maximum.
 */
public class VerticalSeekBar extends SeekBar {

    private VerticalSeekBarListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVerticalSeekBarChangeListener(VerticalSeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // SeekBar lays its track along the width, so it is given the height as the width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The result of the swapped measure is swapped back, so the parent sees a tall view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // A quarter turn counter-clockwise, then a shift by the height, maps the track's start to
        // the bottom edge and its end to the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the progress at once
            case MotionEvent.ACTION_MOVE:
                int length = getHeight() - getPaddingTop() - getPaddingBottom();
                // With height 200, padding 10 at each end and a touch at y 60, (200-10-60)/180
                // gives about 0.72, and a max of 100 sets 72; a track with no length gives 0
                // rather than dividing by zero.
                float fraction = length <= 0 ? 0 : (getHeight() - getPaddingBottom() - event.getY()) / length;
                setProgress(Math.round(Math.max(0, Math.min(1, fraction)) * getMax()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                if (listener != null) {
                    listener.onProgressChanged(this, getProgress(), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return true;
    }

    public interface VerticalSeekBarListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }
}
