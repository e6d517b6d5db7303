/*
 * Warps the quadrilateral whose corners arrive in LT, RT, RB, LB order, as BorderDetector returns
 * them, onto an upright rectangle with OpenCV and returns the new image.
 */
package com.nortator.scanner;

import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public class PerspectiveCorrector {

    public static Mat correctPerspective(Mat mat, List<Point> points) {
        Point topLeft = points.get(0);
        Point topRight = points.get(1);
        Point bottomRight = points.get(2);
        Point bottomLeft = points.get(3);

        double bottomLen = Math.sqrt(Math.pow((bottomRight.x - bottomLeft.x), 2) + Math.pow((bottomRight.y - bottomLeft.y), 2));
        double topLen = Math.sqrt(Math.pow((topRight.x - topLeft.x), 2) + Math.pow((topRight.y - topLeft.y), 2));
        double dstWidth = Math.max(bottomLen, topLen);
        double rightLen = Math.sqrt(Math.pow((topRight.x - bottomRight.x), 2) + Math.pow((topRight.y - bottomRight.y), 2));
        double leftLen = Math.sqrt(Math.pow((topLeft.x - bottomLeft.x), 2) + Math.pow((topLeft.y - bottomLeft.y), 2));
        double dstHeight = Math.max(rightLen, leftLen);
        // ratio is the longer horizontal edge over the shorter one. Example: top 800, bottom 1000,
        // longer side 1200 gives ratio 1.25 and newHeight about 1341.6, truncated to 1341 rows.
        double ratio = dstWidth == bottomLen ? dstWidth / topLen : dstWidth / bottomLen;
        double newHeight = Math.sqrt(ratio) * dstHeight;

        Mat dstMat = new Mat(Double.valueOf(newHeight).intValue(), Double.valueOf(dstWidth).intValue(), CvType.CV_8UC4);
        Mat srcMap = new Mat(4, 1, CvType.CV_32FC2); // point data type must be CvType.CV_32FC2
        Mat dstMap = new Mat(4, 1, CvType.CV_32FC2); // point data type must be CvType.CV_32FC2
        // Corner order in both maps must match so that each source corner lands on its rectangle
        // corner.
        srcMap.put(0, 0, topLeft.x, topLeft.y, topRight.x, topRight.y, bottomRight.x, bottomRight.y, bottomLeft.x, bottomLeft.y);
        dstMap.put(0, 0, 0.0, 0.0, dstWidth, 0.0, dstWidth, newHeight, 0.0, newHeight);
        Mat transMat = Imgproc.getPerspectiveTransform(srcMap, dstMap);
        Imgproc.warpPerspective(mat, dstMat, transMat, dstMat.size());

        // Only the helper matrices are released; the caller owns the returned dstMat.
        srcMap.release();
        dstMap.release();
        transMat.release();

        return dstMat;
    }

}
