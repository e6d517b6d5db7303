package com.microsoft.office.officelens.photoprocess;

import android.graphics.Matrix;
import android.support.annotation.Keep;

/**
 * <h1>Cropping Quad</h1>
 * <p/>
 * <p>
 * This class defines the quad and used to sign the area of cropping.
 * </p>
 */

@Keep
public class CroppingQuad implements Cloneable {
    /**
     * The array form used throughout orders the corners top-left, bottom-left, bottom-right,
     * top-right, as x,y pairs.
     */
    public int topLeftX;
    public int topLeftY;
    public int bottomLeftX;
    public int bottomLeftY;
    public int bottomRightX;
    public int bottomRightY;
    public int topRightX;
    public int topRightY;


    //region Constructors

    public CroppingQuad(float[] points) {
        // Only this constructor checks the length. setFloatArray reads indices 0 to 7 of whatever
        // it is given.
        if(points.length != 8) {
            throw new IllegalArgumentException("points.length must be 8");
        }

        setFloatArray(points);
    }

    public CroppingQuad() {
    }

    /**
     * Create a new CroppingQuad with the specified dimensions.
     * <p>
     *  topLeft:     (0,0)
     *  topRight:    (w,0)
     * bottomLeft:   (0,h)
     * bottomRight:  (w,h)
     *
     * @param width width of quad
     * @param height height of quad
     */
    public CroppingQuad(int width, int height) {
        topLeftX = 0;
        topLeftY = 0;

        bottomLeftX = 0;
        bottomLeftY = height;

        bottomRightX = width;
        bottomRightY = height;

        topRightX = width;
        topRightY = 0;
    }

    //endregion

    /**
     * Transforms the quad coordinates from one space to another.
     *
     * @param newWidth the width of the new space
     * @param newHeight the height of the new space
     * @param oldWidth the width of the old space
     * @param oldHeight the height of the old space
     * @param rotation the rotation from the old space to the new space
     */
    public void transform(float newWidth, float newHeight, float oldWidth, float oldHeight, int rotation) {
        // Transform the cropping quad to the coordinate space of the new bitmap
        float[] points = toFloatArray();
        Matrix matrix = new Matrix();
        // Each pre call multiplies on the right, so mapPoints applies these steps in reverse:
        // scale, shift to the center, rotate, then shift by half the old size.
        matrix.preTranslate(oldWidth / 2f, oldHeight / 2f);
        matrix.preRotate(rotation);

        // For multiples of 180 the values are swapped, so that below oldHeight holds the rotated
        // width and oldWidth the rotated height. For 90 or 270 they already do.
        if ((rotation + 90) % 180 != 0) {
            float temp = oldHeight;
            oldHeight = oldWidth;
            oldWidth = temp;
        }

        matrix.preTranslate(-oldHeight / 2f, -oldWidth / 2f);

        matrix.preScale(oldHeight / newWidth, oldWidth / newHeight);

        // Example: rotation 90, old 100x200, new 200x100 gives scale 1, and (0,0) goes to
        // (-100,-50), then (50,-100), then (100,0).
        matrix.mapPoints(points);

        setFloatArray(points);
    }

    /**
     * Converts the cropping quad into a float array.
     *
     * @return float[8] corresponding to this CroppingQuad
     */
    public float[] toFloatArray() {
        return new float[] {
                this.topLeftX, this.topLeftY,
                this.bottomLeftX, this.bottomLeftY,
                this.bottomRightX, this.bottomRightY,
                this.topRightX, this.topRightY};
    }

    /**
     * Set's the cropping quad from a float array
     *
     * @param points array of points
     */
    public void setFloatArray(float[] points) {
        // Casting truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0.
        this.topLeftX = (int)points[0];
        this.topLeftY = (int)points[1];

        this.bottomLeftX = (int)points[2];
        this.bottomLeftY = (int)points[3];

        this.bottomRightX = (int)points[4];
        this.bottomRightY = (int)points[5];

        this.topRightX = (int)points[6];
        this.topRightY = (int)points[7];
    }

    @Override
    public boolean equals(Object cquad) {
        if (cquad == null || getClass() != cquad.getClass()) {
            return false;
        }

        if (this == cquad) {
            return true;
        }

        CroppingQuad cq = (CroppingQuad)cquad;

        return this.topLeftX == cq.topLeftX && this.topLeftY == cq.topLeftY
                && this.bottomLeftX == cq.bottomLeftX && this.bottomLeftY == cq.bottomLeftY
                && this.bottomRightX == cq.bottomRightX && this.bottomRightY == cq.bottomRightY
                && this.topRightX == cq.topRightX && this.topRightY == cq.topRightY;
    }

    @Override
    public int hashCode() {
        // This is a sum of all coordinates, consistent with equals. Quads with the same values in
        // swapped places share a hash.
        return this.topLeftX + this.topLeftY + this.bottomLeftX + this.bottomLeftY
                + this.bottomRightX + this.bottomRightY + this.topRightX + this.topRightY;
    }

    /**
     * Returns a string representation of the cropping quad points
     * <p>
     * Format: topLeftX,topLeftY,bottomLeftX,bottomLeftY,bottomRightX,bottomRightY,topRightX,topRightY
     *
     * @return string representing cropping quad points
     */
    @Override
    public String toString() {
        float[] points = toFloatArray();

        // Values come from the float array, so output reads like 0.0,0.0,0.0,100.0 rather than
        // plain integers.
        StringBuilder sb = new StringBuilder(String.valueOf(points[0]));
        for (int i = 1; i < points.length; i++) {
            sb.append(",").append(points[i]);
        }

        return sb.toString();
    }

    @Override
    public CroppingQuad clone() {
        try {
            // All fields are primitive ints, so the shallow copy is independent of the original.
            return (CroppingQuad)super.clone();
        } catch(CloneNotSupportedException cnse) {//should never happen
            throw new RuntimeException();
        }
    }
}
