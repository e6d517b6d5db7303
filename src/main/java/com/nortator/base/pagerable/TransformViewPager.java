/*
 * ViewPager that works with a LoopPagerAdapter and registers it as its page-change listener. It
 * pauses auto-play while a finger is down or moving and resumes it when the gesture ends. Taps go
 * to a ClickDetector with the real item position, all touch is refused when rolling is off, and
 * auto-play stops when the view leaves the window.
 */
package com.nortator.base.pagerable;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TransformViewPager extends ViewPager {

    private LoopPagerAdapter adapter;
    private ClickDetector itemHelper;
    private boolean rollingEnabled = true;

    public TransformViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransformViewPager(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (adapter != null)
            adapter.setAutoPlay(false);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Exceptions from the superclass during touch handling are swallowed and reported as
            // not handled.
            return rollingEnabled && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (rollingEnabled) {
            // A tap is reported with the real item index, so page 1073741824 with 3 items gives 1.
            if (itemHelper != null && itemHelper.detectClick(ev))
                itemHelper.onItemClick(adapter.toRealPosition(getCurrentItem()));
            // DOWN and MOVE turn auto-play off; any other action, such as UP or CANCEL, turns it
            // back on and restarts the interval.
            if (adapter != null)
                adapter.setAutoPlay(ev.getAction() != MotionEvent.ACTION_MOVE
                        && ev.getAction() != MotionEvent.ACTION_DOWN);
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        } else
            return false;
    }

    public void setTransformAdapter(LoopPagerAdapter pagerAdapter) {
        // Moves the listener from the previous adapter to the new one so that only one adapter
        // follows page changes.
        if (adapter != null)
            removeOnPageChangeListener(adapter);
        if (pagerAdapter != null)
            addOnPageChangeListener(pagerAdapter);
        this.adapter = pagerAdapter;
        setAdapter(pagerAdapter);
    }

    public void setTransformRolling(boolean enabled) {
        rollingEnabled = enabled;
    }

    public LoopPagerAdapter getTransformAdapter() {
        return adapter;
    }

    public void setTransformItemHelper(ClickDetector itemHelper) {
        this.itemHelper = itemHelper;
        // A zero threshold would never report a click, because distances are compared with strict
        // less-than. It therefore defaults to 18 dp, which is 36 px at density 2.
        if (this.itemHelper != null && itemHelper.threshold == 0.0F) {
            float density = getResources().getDisplayMetrics().density;
            itemHelper.setThreshold(18 * density);
        }
    }

    public static abstract class ClickDetector {

        private float threshold;
        private float downX;
        private float downY;

        public void setThreshold(float threshold) {
            this.threshold = threshold;
        }

        public abstract void onItemClick(int realPosition);

        public boolean detectClick(MotionEvent event) {
            int action = event.getAction();
            boolean result = false;
            if (action == MotionEvent.ACTION_DOWN) {
                downX = event.getRawX();
                downY = event.getRawY();
            } else if (MotionEvent.ACTION_UP == action) {
                if (Math.abs(downX - event.getRawX()) < threshold
                        && Math.abs(downY - event.getRawY()) < threshold)
                    result = true;
            }
            return result;
        }

    }

}
