/*
 * Computes how a bitmap fits inside a target area: one uniform scale that keeps its aspect ratio,
 * the scaled size, and a centring offset along the axis with spare room. It also carries corner
 * points that the drag view takes over in setRectifyHelper and then nulls here.
 */
package com.nortator.academe.activity.rectify;

import android.graphics.Bitmap;

import java.util.List;

import org.opencv.core.Point;

class RectifyHelper {

    /**
     * Size of the source bitmap in its own pixels; the drag view uses these as the outer bounds
     * when moving edges.
     */
    private int width;
    private int height;

    private int offsetY;
    private int offsetX;

    private int scaledHeight;
    private int scaledWidth;

    private float scale;

    private List<Point> points;

    /**
     * Picks the smaller of the two axis ratios so the whole bitmap fits. For example, a 1000×500
     * bitmap in 800×800 gives ratios 0.8 and 1.6, so scale 0.8, an 800×400 image, offsetY
     * (800-400)/2 = 200 and offsetX 0.
     */
    static RectifyHelper fit(Bitmap bitmap, int w2, int h2) {
        int w1 = bitmap.getWidth(), h1 = bitmap.getHeight();
        RectifyHelper helper = new RectifyHelper(w1,h1);
        float scaleHeight = (float) h2 / h1;
        float scaleWidth = (float) w2 / w1;
        if (scaleWidth > scaleHeight) {
            helper.scale = scaleHeight;

            helper.scaledWidth = (int) (bitmap.getWidth() * scaleHeight);
            helper.scaledHeight = (int) (bitmap.getHeight() * scaleHeight);

            int offsetX = (w2 - (int) (w1 * scaleHeight));
            helper.setOffset(offsetX / 2, 0);
        } else {
            helper.scale = scaleWidth;
            helper.scaledWidth = (int) (bitmap.getWidth() * scaleWidth);
            helper.scaledHeight = (int) (bitmap.getHeight() * scaleWidth);
            int offsetY = (h2 - (int) (h1 * scaleWidth));
            helper.setOffset(0, offsetY / 2);
        }
        return helper;
    }

    public RectifyHelper(int width, int height) {
        this.height = height;
        this.width = width;
    }

    int getHeight() {
        return height;
    }

    int getWidth() {
        return width;
    }

    int getScaledHeight(){
        return scaledHeight;
    }

    int getScaledWidth(){
        return scaledWidth;
    }

    private void setOffset(int offsetX,int offsetY){
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public float getScale(){
        return scale;
    }

    void setPoints(List<Point> points){
        this.points = points;
    }

    List<Point> getPoints(){
        return points;
    }
}
