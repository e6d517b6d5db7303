/*
 * Turns a detected document border into four corner points in a bitmap's pixel space, ordered top
 * left, top right, bottom right, bottom left. Corners come either from ScannerEngine run on an
 * image file or from a LiveEdgeQuad. Both paths scale each corner, clamp it into the bitmap, take
 * the corner with the smallest x + y as top left, and order the other three clockwise on screen
 * around it. When detection yields nothing, the full bitmap rectangle is returned instead.
 */
package com.nortator.scanner;

import android.graphics.Bitmap;

import com.intsig.scanner.ScannerEngine;
import com.microsoft.office.officelens.photoprocess.LiveEdgeQuad;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

public class BorderDetector {

    /**
     * Loads the OpenCV and decode libraries, then returns whatever ScannerEngine.initThreadContext
     * returns.
     */
    public static int loadLibraries() {
        System.loadLibrary("opencv_java3");
        System.loadLibrary("decode");
        return ScannerEngine.initThreadContext();
    }

    public static int loadDecodeLibrary() {
        System.loadLibrary("decode");
        return ScannerEngine.initThreadContext();
    }

    public static int[] detectBorderPoints(int mode, String path) {
        // The engine fills this with four x,y pairs; a negative return code is reported to callers
        // as null.
        int[] points = new int[8];
        int ret = ScannerEngine.detectBorder(mode, path, points, 1);
        return ret < 0  ? null : points;
    }

    /**
     * The engine reads the file at path, and scale maps its coordinates onto origin's pixel grid;
     * origin only supplies the clamping bounds and the fallback rectangle.
     */
    public static List<Point> detectQuadPoints(String path, Bitmap origin, float scale) {

        int[] points = detectBorderPoints(1, path);

        List<Point> result;
        // Detection failed, so the whole bitmap is used, already in LT, RT, RB, LB order.
        if (points == null || points.length != 8) {
            result = new ArrayList<>();
            result.add(new Point(0, 0));
            result.add(new Point(origin.getWidth(), 0));
            result.add(new Point(origin.getWidth(), origin.getHeight()));
            result.add(new Point(0, origin.getHeight()));
        } else {

            List<Point> resizedPoints = new ArrayList<>();
            resizedPoints.add(clampPoint(points[0] * scale, origin.getWidth(),
                    points[1] * scale, origin.getHeight()));
            resizedPoints.add(clampPoint(points[2] * scale, origin.getWidth(),
                    points[3] * scale, origin.getHeight()));
            resizedPoints.add(clampPoint(points[4] * scale, origin.getWidth(),
                    points[5] * scale, origin.getHeight()));
            resizedPoints.add(clampPoint(points[6] * scale, origin.getWidth(),
                    points[7] * scale, origin.getHeight()));

            // Removing top left first leaves three points for sortPointsAroundCenter, which uses
            // it as the pivot; inserting it at index 0 completes the four.
            Point leftTop = removeTopLeftCorner(resizedPoints);
            result = sortPointsAroundCenter(resizedPoints, leftTop);
            result.add(0, leftTop); // top left, top right, bottom right, bottom left: LT, RT, RB, LB

        }

        return result;
    }

    public static List<Point> convertQuadToPoints(LiveEdgeQuad quad, Bitmap origin) {

        float[] points = quad.quad.toFloatArray();

        // Fits the target frame inside the bitmap: a 1080x1920 bitmap with a 540x960 target gives
        // both ratios 2, so quad coordinates double.
        float widthScale = origin.getWidth() / (float)quad.targetWidth;
        float heightScale = origin.getHeight() / (float)quad.targetHeight;
        float scale = widthScale > heightScale ? heightScale : widthScale;

        // The origin's height is set against the bitmap width and its width against the bitmap
        // height, and dx, dy center that scaled frame: for a 1080x2160 bitmap with originWidth
        // 1920 and originHeight 1080, originScale is 1, dx is 0 and dy is (2160 - 1920) / 2 = 120.
        float originWidthScale = origin.getWidth() / (float)quad.originHeight;
        float originHeightScale = origin.getHeight() / (float)quad.originWidth;
        float originScale = originWidthScale > originHeightScale ? originHeightScale : originWidthScale;

        float dx = (origin.getWidth() - originScale * quad.originHeight) / 2f;
        float dy = (origin.getHeight() - originScale * quad.originWidth) / 2f;

        List<Point> result;
        if (points != null && points.length == 8) {

            List<Point> resizedPoints = new ArrayList<>();
            resizedPoints.add(clampPoint(points[0] * scale + dx, origin.getWidth(),
                    points[1] * scale + dy, origin.getHeight()));
            resizedPoints.add(clampPoint(points[2] * scale + dx, origin.getWidth(),
                    points[3] * scale + dy, origin.getHeight()));
            resizedPoints.add(clampPoint(points[4] * scale + dx, origin.getWidth(),
                    points[5] * scale + dy, origin.getHeight()));
            resizedPoints.add(clampPoint(points[6] * scale + dx, origin.getWidth(),
                    points[7] * scale + dy, origin.getHeight()));

            Point leftTop = removeTopLeftCorner(resizedPoints);
            result = sortPointsAroundCenter(resizedPoints, leftTop);
            result.add(0, leftTop); // top left, top right, bottom right, bottom left: LT, RT, RB, LB

        } else {
            result = new ArrayList<>();
            result.add(new Point(0, 0));
            result.add(new Point(origin.getWidth(), 0));
            result.add(new Point(origin.getWidth(), origin.getHeight()));
            result.add(new Point(0, origin.getHeight()));
        }

        return result;
    }

    // Orders the remaining three points by which side of the line through the reference point each one lies on
    private static List<Point> sortPointsAroundCenter(List<Point> quad, Point center) {
        List<Point> sorted = new ArrayList<>();
        Point p0 = quad.get(0);
        sorted.add(p0);

        Point p1 = quad.get(1);
        // Sign of the cross product of (p0 - center) and (p1 - center): negative means p1 lies
        // counterclockwise of p0 on screen, where y grows down, so p1 goes first. With center
        // (0,0), p0 (100,100) and p1 (100,0): 100*0 + (0-100)*100 = -10000 < 0, so p1 leads.
        if ((p0.x - center.x) * p1.y + (center.y - p0.y) * p1.x < p0.x * center.y - center.x * p0.y) {
            sorted.add(0, p1);

            Point p2 = quad.get(2);
            // p2 is tested against p1 and then p0 to go before both, between them, or after both.
            if ((p1.x - center.x) * p2.y + (center.y - p1.y) * p2.x < p1.x * center.y - center.x * p1.y) {
                sorted.add(0, p2);
            } else if ((p0.x - center.x) * p2.y + (center.y - p0.y) * p2.x < p0.x * center.y - center.x * p0.y) {
                sorted.add(1, p2);
            } else {
                sorted.add(p2);
            }
        } else {
            sorted.add(p1);

            Point p2 = quad.get(2);
            // Same placement with p0 first in the list, so the tests use > to keep the clockwise
            // order.
            if ((p1.x - center.x) * p2.y + (center.y - p1.y) * p2.x > p1.x * center.y - center.x * p1.y) {
                sorted.add(p2);
            } else if ((p0.x - center.x) * p2.y + (center.y - p0.y) * p2.x > p0.x * center.y - center.x * p0.y) {
                sorted.add(1, p2);
            } else {
                sorted.add(0, p2);
            }
        }
        return sorted;
    }

    /**
     * Limits x to [0, width] and y to [0, height], both inclusive; (1200.5, -3) in a 1080-wide
     * bitmap becomes (1080, 0).
     */
    private static Point clampPoint(float x, int width, float y, int height) {
        if (y < 0) {
            y = 0;
        } else if (y > height) {
            y = height;
        }
        if (x < 0) {
            x = 0;
        } else if (x > width) {
            x = width;
        }
        return new Point(x, y);
    }

    /**
     * Removes the point with the smallest x + y from the caller's list; on a tie the earlier index
     * wins, since only a strictly smaller sum moves index.
     */
    private static Point removeTopLeftCorner(List<Point> points) {
        int index = 0;
        if (points.get(1).x + points.get(1).y < points.get(0).x + points.get(0).y) {
            index = 1;
        }
        if (points.get(2).x + points.get(2).y < points.get(index).x + points.get(index).y) {
            index = 2;
        }
        if (points.get(3).x + points.get(3).y < points.get(index).x + points.get(index).y) {
            index = 3;
        }
        return points.remove(index);
    }
}
