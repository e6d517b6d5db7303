package com.kf5.sdk.photoview;

import android.view.MotionEvent;

/**
 * Callback for when the photo is experiencing a fling.
 */
public interface OnSingleFlingListener {
    boolean onFling(MotionEvent e1, MotionEvent e2,
                    float velocityX, float velocityY);
}
