/* Stand-in for OpenCV's Android Utils (not in the served desktop OpenCV jar): copies pixels between a Bitmap and an RGBA Mat. */
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    /**
     * This gives unpremultiplied RGBA, while OpenCV's copies the Bitmap's premultiplied bytes
     * unless asked to unpremultiply.
     */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] bytes = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            bytes[i * 4] = (byte) (pixels[i] >> 16);
            bytes[i * 4 + 1] = (byte) (pixels[i] >> 8);
            bytes[i * 4 + 2] = (byte) pixels[i];
            bytes[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, bytes);
    }

    /**
     * The Mat is CV_8UC4 (RGBA) and has the bitmap's size.
     */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        // This reads four channels only; OpenCV's also takes CV_8UC1 and CV_8UC3.
        byte[] bytes = new byte[mat.width() * mat.height() * 4];
        mat.get(0, 0, bytes);
        int[] pixels = new int[mat.width() * mat.height()];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (bytes[i * 4 + 3] & 0xff) << 24 | (bytes[i * 4] & 0xff) << 16
                    | (bytes[i * 4 + 1] & 0xff) << 8 | (bytes[i * 4 + 2] & 0xff);
        }
        bitmap.setPixels(pixels, 0, mat.width(), 0, 0, mat.width(), mat.height());
    }
}
