/*
 * Computes the scale that fits a bitmap entirely inside a view with its aspect ratio kept,
 * centring it on the other axis; zoom is an extra factor that callers apply on top of fitScale.
 * For example, 2000×1000 into 500×500 gives fitScale 0.25, a size of 500×250, left 0 and top 125.
 */
package com.nortator.academe.activity.document;

public class ImageFit {
    public float fitScale;
    public int left;
    public int top;
    public int width;
    public int height;
    public float zoom = 1f;

    public static ImageFit fit(int bitmapWidth, int bitmapHeight, int viewWidth, int viewHeight) {
        ImageFit result = new ImageFit();

        float scaleByWidth = (float) viewWidth / bitmapWidth;
        float scaleByHeight = (float) viewHeight / bitmapHeight;
        if (scaleByWidth > scaleByHeight) {
            result.fitScale = scaleByHeight;
            result.top = 0;
            result.left = (viewWidth - (int) (bitmapWidth * scaleByHeight)) / 2;
        } else {
            result.fitScale = scaleByWidth;
            result.left = 0;
            result.top = (viewHeight - (int) (bitmapHeight * scaleByWidth)) / 2;
        }

        result.width = (int) (bitmapWidth * result.fitScale);
        result.height = (int) (bitmapHeight * result.fitScale);
        return result;
    }
}
