/*
 * Callback that fills an item's view from its data object.
 */
package com.nortator.base.adapter;

import android.view.View;

public interface ItemBinder<T> {
    void onItemBound(View itemView, T t);
}
