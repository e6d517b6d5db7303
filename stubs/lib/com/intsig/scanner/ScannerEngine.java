/* Stand-in for the intsig scanner engine (native, not served): border detection and enhancement done with OpenCV. */
package com.intsig.scanner;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

public class ScannerEngine {
    private static int lastContext = 0;

    static {
        nu.pattern.OpenCV.loadLocally();
    }

    public static synchronized int initThreadContext() {
        return ++lastContext;
    }

    public static void destroyThreadContext(int context) {
        // Nothing is held per context.
    }

    /**
     * Finds the page as the largest four-sided outline in the image file and writes its corners
     * (x, y pairs, file pixels) into points. Returns 0, or -1 when the file can't be read or no
     * page is found.
     */
    public static int detectBorder(int mode, String path, int[] points, int flag) {
        Mat image = Imgcodecs.imread(path, Imgcodecs.IMREAD_GRAYSCALE);
        if (image.empty()) {
            return -1;
        }
        double scale = Math.min(1, 512.0 / Math.max(image.width(), image.height()));
        Mat gray = new Mat();
        Imgproc.resize(image, gray, new Size(image.width() * scale, image.height() * scale));
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Imgproc.threshold(gray, gray, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
        List<MatOfPoint> contours = new ArrayList<>();
        Imgproc.findContours(gray, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        MatOfPoint2f best = null;
        double bestArea = gray.width() * gray.height() / 10.0;
        for (MatOfPoint contour : contours) {
            MatOfPoint2f curve = new MatOfPoint2f(contour.toArray());
            MatOfPoint2f polygon = new MatOfPoint2f();
            Imgproc.approxPolyDP(curve, polygon, 0.02 * Imgproc.arcLength(curve, true), true);
            double area = Imgproc.contourArea(polygon);
            if (polygon.rows() == 4 && area > bestArea) {
                best = polygon;
                bestArea = area;
            }
        }
        image.release();
        gray.release();
        if (best == null) {
            return -1;
        }
        org.opencv.core.Point[] corners = best.toArray();
        for (int i = 0; i < 4; i++) {
            points[i * 2] = (int) Math.round(corners[i].x / scale);
            points[i * 2 + 1] = (int) Math.round(corners[i].y / scale);
        }
        return 0;
    }

    /**
     * Enhances the bitmap in place: 15 evens out the lighting so the paper turns white, 1 does the
     * same and raises the contrast, 16 turns the page into black and white.
     */
    public static int enhanceBitmap(int flag, Bitmap bitmap, int mode) {
        Mat rgba = new Mat();
        Utils.bitmapToMat(bitmap, rgba);
        Mat rgb = new Mat();
        Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB);
        Mat background = new Mat();
        Size kernel = new Size(Math.max(3, rgb.width() / 20 | 1), Math.max(3, rgb.height() / 20 | 1));
        Imgproc.dilate(rgb, background, Imgproc.getStructuringElement(Imgproc.MORPH_RECT, kernel));
        Imgproc.medianBlur(background, background, 5);
        Core.divide(rgb, background, rgb, 255);
        if (mode == 1) {
            rgb.convertTo(rgb, CvType.CV_8UC3, 1.3, -0.3 * 255);
        } else if (mode == 16) {
            Imgproc.cvtColor(rgb, rgb, Imgproc.COLOR_RGB2GRAY);
            Imgproc.threshold(rgb, rgb, 0, 255, Imgproc.THRESH_BINARY | Imgproc.THRESH_OTSU);
            Imgproc.cvtColor(rgb, rgb, Imgproc.COLOR_GRAY2RGB);
        }
        Imgproc.cvtColor(rgb, rgba, Imgproc.COLOR_RGB2RGBA);
        Utils.matToBitmap(rgba, bitmap);
        rgb.release();
        rgba.release();
        background.release();
        return 0;
    }
}
