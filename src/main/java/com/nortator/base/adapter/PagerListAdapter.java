/*
 * PagerAdapter whose pages are views built per position from its own item list. instantiateItem
 * creates a page through createView and attaches it, destroyItem detaches it, and the view itself
 * serves as the page key. setItems swaps the list, and because every page reports POSITION_NONE,
 * the pager rebuilds all pages.
 */
package com.nortator.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class PagerListAdapter<D> extends PagerAdapter {
    private ArrayList<D> adapterItems = new ArrayList<>();

    /**
     * Null clears the pages; the given list's elements are copied.
     */
    public void setItems(List<D> items) {
        if (!adapterItems.isEmpty()) {
            adapterItems.clear();
        }
        if (items != null) {
            adapterItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public D getItem(int position) {
        return adapterItems.get(position);
    }

    @Override
    public int getCount() {
        return adapterItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after setItems, so none keeps showing an old item.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the page view itself as its key.
        return object == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is created for every instantiation; pages are not recycled.
        View itemView = createView(LayoutInflater.from(container.getContext()), container, position);
        container.addView(itemView);
        return itemView;
    }

    /**
     * The pager has landed on this page; subclasses that react to it override this.
     */
    public void onItemSelected(int position) {
    }

    /**
     * The returned view must have no parent, because instantiateItem adds it to the container
     * itself.
     */
    public abstract View createView(LayoutInflater inflater, ViewGroup container, int position);
}
