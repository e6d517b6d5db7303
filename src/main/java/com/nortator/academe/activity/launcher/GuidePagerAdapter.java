/*
 * Shows a list of image resource ids as pager pages, one ImageView per page, and keeps a page
 * indicator in step with the pager. Replacing the items resets the indicator's count and moves it
 * to the first page. Selecting a page moves the indicator to that page, but only if this adapter
 * is also registered as the pager's page-change listener.
 */
package com.nortator.academe.activity.launcher;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.kf5.sdk.im.keyboard.widgets.EmoticonsIndicatorView;
import com.nortator.academe.R;
import com.nortator.base.adapter.PagerListAdapter;

import java.util.List;

/**
 * Pager适配器
 */
class GuidePagerAdapter extends PagerListAdapter<Integer> implements ViewPager.OnPageChangeListener {
    private EmoticonsIndicatorView indicatorView;

    GuidePagerAdapter(EmoticonsIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    @Override
    public void setItems(List<Integer> items) {
        super.setItems(items);

        // A null list throws here; the indicator gets one dot per item.
        indicatorView.updateIndicatorCount(items.size());
        // A new list always starts highlighted at page 0.
        indicatorView.playTo(0);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, int position) {
        final ImageView view = (ImageView) inflater.inflate(R.layout.adapter_guide_image, container, false);
        view.setImageResource(getItem(position));
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        indicatorView.playTo(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
