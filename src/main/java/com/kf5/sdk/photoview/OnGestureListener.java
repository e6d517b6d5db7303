/*
 * Declares the drag, fling and scale callbacks a gesture source reports.
 */
package com.kf5.sdk.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
