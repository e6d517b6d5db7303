/*
 * One callback serves all of an adapter's actions; the action string tells the listener which one
 * happened.
 */
package com.nortator.base.adapter;

/**
 * Hears an adapter's actions, each by name, with the item it concerns (null when there is none).
 */
public interface OnAdapterActionListener<T> {
    void onAdapterAction(String action, T item);
}
