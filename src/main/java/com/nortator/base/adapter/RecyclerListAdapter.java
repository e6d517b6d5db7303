package com.nortator.base.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The count follows the items list, which subclasses fill; they also supply view holder creation
 * and binding.
 */
public abstract class RecyclerListAdapter<D,H extends RecyclerView.ViewHolder>extends RecyclerView.Adapter<H> {
    protected ArrayList<D> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }
}
