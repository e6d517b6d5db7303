/*
 * Runs the OpenCV perspective correction off the main thread. doInBackground hands the first
 * bitmap to warp. warp converts the bitmap to a Mat and corrects it against the stored corners.
 * The result is copied into a new bitmap sized like the corrected Mat.
 */
package com.nortator.academe.activity.rectify;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nortator.scanner.PerspectiveCorrector;

import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Warps the page given to execute so that the corners (TL TR BR BL) become a rectangle.
 */
public class PerspectiveTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private List<Point> corners;

    public PerspectiveTask(List<Point> corners) {
        this.corners = corners;
    }

    @Override
    protected Bitmap doInBackground(Bitmap... bitmaps) {
        // Only the first argument is used, so execute must be given at least one bitmap.
        return warp(bitmaps[0], corners);
    }

    /**
     * Static, so it can also be called directly and synchronously, without a task.
     */
    static Bitmap warp(Bitmap source, List<Point> corners) {
        Mat imageMat = new Mat();
        Utils.bitmapToMat(source, imageMat);
        Mat corrected = PerspectiveCorrector.correctPerspective(imageMat, corners);
        // RGB_565 output has no alpha channel and uses 2 bytes per pixel.
        Bitmap bitmap = Bitmap.createBitmap(corrected.width(), corrected.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(corrected, bitmap);
        // Mats hold native memory, so they are released explicitly.
        imageMat.release();
        corrected.release();
        return bitmap;
    }
}
