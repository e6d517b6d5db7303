/*
 * Callback that receives a view's new width and height and its previous ones.
 */
package com.nortator.base.website;

public interface OnSizeChangedListener {
    void onSizeChanged(int w, int h, int ow, int oh);
}
