/*
 * Lets a paper view read the bitmaps it lays out and report layout changes to their owner.
 */
package com.nortator.academe.activity.document;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public interface DocumentViewCallback {
    Bitmap getBitmap();

    Bitmap getSourceBitmap();

    void onBitmapLoaded(Bitmap bitmap);

    void onScaleChanged(Bitmap bitmap, float scale);

    void onChanged();

    Matrix getSourceMatrix();
}
