/*
 * Adds endless looping and timed auto-advance to ItemPagerAdapter. With looping on and more than
 * one item, it reports Integer.MAX_VALUE pages and maps each page to an item by modulo.
 * attachPager installs a fixed-duration scroller, binds the adapter to the pager, starts near the
 * middle and schedules message 10 on a weakly referenced handler. Each message moves to the page
 * after the last selected one and schedules the next while looping holds.
 */
package com.nortator.base.pagerable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public abstract class LoopPagerAdapter<D> extends ItemPagerAdapter<D> implements ViewPager.OnPageChangeListener {

    /**
     * The handler holds only a weak reference back, so a pending delayed message does not keep the
     * adapter alive.
     */
    private WeakPageHandler handler;
    private boolean loopEnabled = false;
    private boolean autoPlayEnabled = true;
    private int intervalMs = 4800;
    private TransformViewPager pager;
    private int nextPosition;
    private FixedDurationScroller scroller;

    public LoopPagerAdapter(Context context, boolean loopEnabled) {
        handler = new WeakPageHandler(this);
        scroller = new FixedDurationScroller(context);
        this.loopEnabled = loopEnabled;
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        // Pages are built from the real item index, so page 7 with 3 items shows item 1.
        return super.instantiateItem(parent, toRealPosition(position));
    }

    @Override
    public int getCount() {
        return loopEnabled && getRealCount() > 1 ? Integer.MAX_VALUE : getRealCount();
    }

    public int toRealPosition(int position) {
        return loopEnabled ? position % getRealCount() : position;
    }

    public int getRealCount() {
        return getItems().size();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // This is the target of the next auto-advance, and it stays 0 until a page is selected.
        nextPosition = position + 1;
    }

    public void attachPager(TransformViewPager pager) {
        this.pager = pager;
        if (getRealCount() == 0 || pager == null)
            return;

        //  滚动速度控制
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pager.setTransformAdapter(this);

        if (autoPlayEnabled) {
            // Starts in the middle so the user can swipe far both ways. With 3 items, MAX_VALUE /
            // 3 = 715827882, halved to 357913941, times 3 gives page 1073741823, which maps to
            // item 0. Without looping the result is page 0.
            int base = getCount() / getRealCount();
            int init = base / 2;
            pager.setCurrentItem(init * getRealCount(), false);
        }

        if (loopEnabled) {
            handler.removeMessages(10);
            handler.sendEmptyMessageDelayed(10, intervalMs);
        }

    }

    public void setInterval(int interval) {
        intervalMs = interval;
    }

    public void setAutoPlay(boolean autoPlay) {
        // Only a change reschedules, and turning auto-play on restarts the full interval.
        if (this.autoPlayEnabled != autoPlay) {
            this.autoPlayEnabled = autoPlay;
            if (autoPlay) {
                handler.removeMessages(10);
                handler.sendEmptyMessageDelayed(10, intervalMs);
            } else
                handler.removeMessages(10);
        }
    }

    private void scrollToNext() {
        if (pager == null || !autoPlayEnabled)
            return;
        if (nextPosition < getCount()) {
            pager.setCurrentItem(nextPosition, true);
            if (loopEnabled && getRealCount() > 1)
                handler.sendEmptyMessageDelayed(10, intervalMs);
        }
    }

    private static class WeakPageHandler extends Handler {

        private WeakReference<LoopPagerAdapter> owner;

        WeakPageHandler(LoopPagerAdapter owner) {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            LoopPagerAdapter loopPagerAdapter = owner.get();
            if (loopPagerAdapter != null)
                loopPagerAdapter.scrollToNext();
        }

    }

}
