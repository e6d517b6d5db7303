/*
 * Pager adapter over a list of items it owns, where the subclass's createView builds each page.
 * The view itself is the page key: it is added to the container on instantiation, matched by
 * identity and removed on destroy.
 */
package com.nortator.base.pagerable;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemPagerAdapter<D> extends PagerAdapter {

    private ArrayList<D> items = new ArrayList<>();

    /**
     * Copies the given items into the internal list, and null leaves the adapter empty.
     */
    public void setItems(List<D> items) {
        if (!this.items.isEmpty())
            this.items.clear();
        if (items != null)
            this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<D> getItems() {
        // Returns the live internal list, so changes made through it skip notifyDataSetChanged.
        return items;
    }

    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup parent, int position) {
        final View view = createView(LayoutInflater.from(parent.getContext()), parent, position);
        parent.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }

    /**
     * 创建View
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, int position);

}
