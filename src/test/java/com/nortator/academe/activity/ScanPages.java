/*
 * Draws a 400 x 300 dark bitmap with a light, skewed four-sided page at CORNERS and two dark
 * strokes on it, as scan input for tests. Also provides helpers that run AsyncTask work on the
 * calling thread and drain the paused main looper; callers run tasks in place first, then idle to
 * deliver what those tasks posted back.
 */
package com.nortator.academe.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Looper;

import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test pages for the scan screens: a light page on a dark ground, skewed. */
public class ScanPages {
    /** Page corners TL, TR, BR, BL as x, y pairs, on a 400 x 300 ground. */
    public static final float[] CORNERS = {60, 40, 330, 60, 350, 260, 40, 250};

    /**
     * Each call draws a new bitmap, so a caller may change or recycle the result without affecting
     * later calls.
     */
    public static Bitmap skewedPage() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 48));
        Path page = new Path();
        page.moveTo(CORNERS[0], CORNERS[1]);
        // Starts at index 2 because moveTo already took the first pair; the loop adds TR, BR and
        // BL, and close() draws the last edge back to TL.
        for (int i = 2; i < 8; i += 2) {
            page.lineTo(CORNERS[i], CORNERS[i + 1]);
        }
        page.close();
        Paint paint = new Paint();
        paint.setColor(Color.rgb(225, 220, 205));
        canvas.drawPath(page, paint);
        paint.setColor(Color.rgb(50, 50, 60));
        paint.setStrokeWidth(4);
        // Both strokes slope slightly: the first drops 10 px over 180 px, the second 8 px over 150
        // px.
        canvas.drawLine(100, 120, 280, 130, paint);
        canvas.drawLine(100, 170, 250, 178, paint);
        return bitmap;
    }

    /** Runs AsyncTasks in place and then the main looper. */
    public static void runTasksInPlace() {
        // With Runnable::run as executor, doInBackground runs at once on the calling thread;
        // whatever the task posts to the main looper still waits for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        // Runs every task already due on the paused main looper without moving its clock, so
        // delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
