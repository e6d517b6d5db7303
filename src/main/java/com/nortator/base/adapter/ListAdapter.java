/*
 * BaseAdapter over its own copy of a list. setItems replaces the contents and notifies the view.
 * getView reuses recycled rows and leaves inflation and binding to subclasses through createView
 * and bindView.
 */
package com.nortator.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ListAdapter<D> extends BaseAdapter {
    private List<D> items = new ArrayList<>();

    /**
     * Null or empty input just clears the list. The caller's elements are copied, so later changes
     * to that list are not seen until setItems runs again.
     */
    public void setItems(List<D> items) {
        this.items.clear();
        if (items != null && !items.isEmpty()) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // createView runs only when no recycled row is passed in; bindView runs every time.
        if (convertView == null) {
            convertView = createView(LayoutInflater.from(parent.getContext()), parent);
        }
        bindView(convertView, position);
        return convertView;
    }

    public abstract View createView(LayoutInflater inflater, ViewGroup parent);

    public abstract void bindView(View itemView, int position);

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public D getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
