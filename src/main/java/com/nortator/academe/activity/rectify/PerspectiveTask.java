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
        Mat source = new Mat();
        Utils.bitmapToMat(bitmaps[0], source);
        Mat warped = PerspectiveCorrector.correctPerspective(source, corners);
        Bitmap result = Bitmap.createBitmap(warped.width(), warped.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(warped, result);
        source.release();
        warped.release();
        return result;
    }
}
