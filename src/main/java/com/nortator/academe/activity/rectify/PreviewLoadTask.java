/*
 * Prepares a page for the corner editor on a background thread. doInBackground first publishes a
 * cheap subsampled decode so something shows early. It then decodes the whole file, limits its
 * size, detects the four corners and fits the page into the view area; when the path names no
 * file, the cached bitmap is used as is. RectifyData carries the result and maps stored corner
 * points to screen pixels the same way for the image, the handles and the outline path. setOffset
 * has to be called before execute for the margins to take effect.
 */
package com.nortator.academe.activity.rectify;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;

import com.nortator.academe.activity.document.ImageFit;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.util.BitmapUtils;
import com.nortator.scanner.BorderDetector;

import java.io.File;
import java.util.List;

import org.opencv.core.Point;

/**
 * Loads the page for RectifyEditorView: the file at the given path, or the cached bitmap when
 * there is no such file. A quick preview is published first; the result holds the page (at most
 * 4096 px), its detected corners and its fit into the view less the offsets.
 */
public class PreviewLoadTask extends AsyncTask<String, Bitmap, PreviewLoadTask.RectifyData> {

    public interface RectifyListener {
        void onPreviewShown();

        void onRectifyFailed();

        void onRectifyLoaded();
    }

    /**
     * Size of the view the page is fitted into, in pixels; width also sets the preview's
     * subsampling.
     */
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;

    public PreviewLoadTask(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Margins kept clear on each side, so each is subtracted twice from the fit area and added
     * back when drawing.
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    protected RectifyData doInBackground(String... paths) {
        RectifyData data = new RectifyData();
        // Taken first so it remains the page when the path names no file; if the file exists, the
        // full decode replaces it.
        Bitmap bitmap = BitmapCache.getInstance().getBitmap();
        float zoom = 1f;
        if (new File(paths[0]).exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions into options, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(paths[0], options);
            options.inJustDecodeBounds = false;
            // Example: a 4000 px wide file in a 1080 px view gives 4000 / 1080 = 3, which the
            // decoder rounds down to a power of two, 2; a file narrower than the view gives 0,
            // which is raised to 1.
            options.inSampleSize = Math.max(1, options.outWidth / width);
            // Delivered to onProgressUpdate on the main thread; it is null if this decode fails.
            publishProgress(BitmapFactory.decodeFile(paths[0], options));

            // The full decode, without sampling, is the page the corners are detected on and that
            // is edited.
            bitmap = BitmapFactory.decodeFile(paths[0]);
            if (bitmap != null) {
                float fullWidth = bitmap.getWidth();
                bitmap = BitmapUtils.scaleBitmap(bitmap, 4096);
                // zoom is the kept width over the decoded width; for example, an 8192 px page
                // returned 4096 px wide gives 0.5, and an unchanged page keeps 1.
                zoom = bitmap.getWidth() / fullWidth;
            }
        }
        if (bitmap != null) {
            data.setBitmap(bitmap);
            // The path is passed even when the cached bitmap stands in, with zoom 1 in that case.
            data.points = BorderDetector.detectQuadPoints(paths[0], bitmap, zoom);
            // Example: a 1080 x 1920 view with offsets 40 and 60 leaves a 1000 x 1800 area for the
            // fit.
            data.setImageFit(ImageFit.fit(bitmap.getWidth(), bitmap.getHeight(), width - offsetX * 2,
                    height - offsetY * 2));
            data.setOffset(offsetX, offsetY);
        }
        // Returned even when nothing could be loaded; its bitmap, points and fit then stay null,
        // so callers have to check getBitmap first.
        return data;
    }

    /**
     * The page, its corners (bitmap pixels, TL TR BR BL) and its fit in the view. Screen position =
     * point * scale + fit offset + view offset.
     */
    public static class RectifyData {
        /**
         * 8 density-independent pixels in screen pixels, for example 24 px at density 3, read from
         * the system metrics once when the class loads.
         */
        private static final float HANDLE_RADIUS = 8 * Resources.getSystem().getDisplayMetrics().density;

        /**
         * Set by setBitmap and kept after reset, so save can restore the page at its loaded size.
         */
        public int width;
        public int height;
        private Bitmap bitmap;
        private List<Point> points;
        private ImageFit imageFit;
        private int offsetX;
        private int offsetY;
        private Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        /**
         * Each handle is drawn as a white dot with a 4 px green ring on top.
         */
        public RectifyData() {
            handlePaint.setColor(Color.WHITE);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(4f);
            strokePaint.setColor(Color.rgb(0, 255, 0));
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            // Needs a non-null bitmap, since its size is read here.
            this.bitmap = bitmap;
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        public List<Point> getPoints() {
            return points;
        }

        public ImageFit getImageFit() {
            return imageFit;
        }

        public void setImageFit(ImageFit imageFit) {
            this.imageFit = imageFit;
        }

        public void setOffset(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

        public void drawImage(Canvas canvas) {
            Matrix matrix = new Matrix();
            // Scaling before translating matches toScreen; here the offsets stored by setOffset
            // are used, whereas the handles and the path take theirs as arguments.
            matrix.postScale(imageFit.fitScale, imageFit.fitScale);
            matrix.postTranslate(imageFit.left + offsetX, imageFit.top + offsetY);
            canvas.drawBitmap(bitmap, matrix, null);
        }

        /**
         * A dot on each corner and on the middle of each edge.
         */
        public void drawHandles(Canvas canvas, int offsetX, int offsetY) {
            for (int i = 0; i < 4; i++) {
                float[] corner = toScreen(points.get(i), offsetX, offsetY);
                // (i + 1) % 4 wraps the last corner back to the first, so all four edges get a
                // middle handle, eight handles in all.
                float[] next = toScreen(points.get((i + 1) % 4), offsetX, offsetY);
                // Example: corners at (0, 0) and (100, 40) on screen put the edge handle at (50,
                // 20).
                for (float[] handle : new float[][] {corner, {(corner[0] + next[0]) / 2, (corner[1] + next[1]) / 2}}) {
                    canvas.drawCircle(handle[0], handle[1], HANDLE_RADIUS, handlePaint);
                    // The ring is drawn after the fill so it stays visible on top.
                    canvas.drawCircle(handle[0], handle[1], HANDLE_RADIUS, strokePaint);
                }
            }
        }

        public void fillPath(Path path, int offsetX, int offsetY) {
            // Corners are joined in stored order, so a simple outline relies on the TL TR BR BL
            // order; the given path is appended to, not reset here.
            for (int i = 0; i < 4; i++) {
                float[] corner = toScreen(points.get(i), offsetX, offsetY);
                if (i == 0) {
                    path.moveTo(corner[0], corner[1]);
                } else {
                    path.lineTo(corner[0], corner[1]);
                }
            }
            path.close();
        }

        /**
         * Reads the page back from the file it was loaded from, at the loaded size.
         */
        public void save(String path) {
            // Decodes at full size and scales to the width and height recorded by setBitmap; if
            // decoding fails, the current bitmap is left as it is.
            Bitmap saved = BitmapFactory.decodeFile(path);
            if (saved != null) {
                bitmap = Bitmap.createScaledBitmap(saved, width, height, true);
            }
        }

        /**
         * Frees the page's pixels while another screen works on the result; save brings them back.
         */
        public void reset() {
            // After this, the bitmap cannot be drawn until save replaces it; width and height are
            // kept for that.
            bitmap.recycle();
        }

        private float[] toScreen(Point point, int offsetX, int offsetY) {
            // Example: point (200, 100), fitScale 0.5, fit left 10 and top 20, offsets 40 and 60
            // give (150, 130).
            return new float[] {(float) point.x * imageFit.fitScale + imageFit.left + offsetX,
                    (float) point.y * imageFit.fitScale + imageFit.top + offsetY};
        }
    }
}
