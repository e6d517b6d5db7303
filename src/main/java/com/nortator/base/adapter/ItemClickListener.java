/*
 * Callback that receives a clicked item together with its list position.
 */
package com.nortator.base.adapter;

public interface ItemClickListener<T> {
    void onItemClick(int position, T item);
}
