package com.kf5.sdk.photoview;

import android.widget.ImageView;

/**
 * Callback when the user tapped the photo view.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo. You will only receive a callback if
     * the user taps on the actual photo, tapping on 'whitespace' will be ignored.
     *
     * @param view ImageView the user has tapped.
     * @param x    where the user tapped from the left of the Drawable, as percentage of the Drawable width.
     * @param y    where the user tapped from the top of the Drawable, as percentage of the Drawable height.
     */
    void onPhotoTap(ImageView view, float x, float y);

}
