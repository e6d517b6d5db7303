/*
 * Lets the user adjust the four corners of a captured page and then flattens it. Once the drag
 * view reports its size, a background task loads or scales the shared cached bitmap, capped at
 * 4096 px per side. It fits the bitmap to the view minus padding and gets corner points from a
 * quad passed in the intent or from border detection, and the result drives both the display and
 * drag views. Touch down picks a corner or edge handle and scrolling moves it, while the zoom view
 * magnifies the corner. Next warps the cached bitmap, then either returns RESULT_OK or opens the
 * document screen with request code 120.
 */
package com.nortator.academe.activity.rectify;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.intsig.scanner.ScannerEngine;
import com.microsoft.office.officelens.photoprocess.LiveEdgeQuad;
import com.nortator.academe.R;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.StoragePaths;
import com.nortator.base.website.OnSizeChangedListener;
import com.nortator.scanner.BorderDetector;

import java.util.List;

import org.opencv.core.Point;

/**
 * 此activity负责对图像矫正
 */
public class RectifyImageActivity extends BaseActivity implements
        GestureDetector.OnGestureListener, View.OnClickListener, View.OnTouchListener, OnSizeChangedListener {
    private RectifyImageZoomView zoomView;
    private RectifyImageDisplayView displayView;
    private RectifyImageDragView dragView;
    private GestureDetector gestureDetector;
    private ImageView centerImage;

    /**
     * onSizeChanged starts a new task only while this is null or cancelled.
     */
    private RectifyProcessTask rectifyTask;
    /**
     * Cleared once the warp result is saved; Next starts a warp only while this is null or
     * cancelled, so taps during a warp are ignored.
     */
    private WarpTask warpTask;

    /**
     * Handle picked on touch down: above 4 selects an edge move, 0 to 4 a corner move, and a
     * negative value nothing.
     */
    private int touchZone;
    /**
     * Native context returned by loading the detector libraries, released in onDestroy.
     */
    private int threadContext = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rectify_image);

        ProcessingDialog processingDialog = new ProcessingDialog();
        processingDialog.setMessage(getString(R.string.document_processing_sync));
        // The dialog stays up until the rectify task delivers its final result.
        showDialog(processingDialog);

        //cancel按钮
        findViewById(R.id.base_cancel).setOnClickListener(this);
        //next按钮
        findViewById(R.id.base_right).setOnClickListener(this);
        //back按钮
        findViewById(R.id.base_left).setOnClickListener(this);
        //center按钮
        centerImage = (ImageView) findViewById(R.id.base_center);
        centerImage.setOnClickListener(this);

        threadContext = BorderDetector.loadLibraries();
        displayView = (RectifyImageDisplayView) findViewById(R.id.base_display);
        gestureDetector = new GestureDetector(this, this);

        dragView = (RectifyImageDragView) findViewById(R.id.base_pager);
        dragView.setSizeChangeListener(this);
        dragView.setOnTouchListener(this);
        // Padding in pixels on each side; processImage subtracts it twice from both width and
        // height.
        dragView.setRectifyPadding(15);

        zoomView = (RectifyImageZoomView) findViewById(R.id.base_tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 120 is the document screen's request code, and success there is passed back before this
        // screen closes. Otherwise the bitmap stored under document_capture_temporary before
        // warping becomes the current image again and is redrawn.
        if (120 == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        } else {
            BitmapCache.getInstance().setBitmap(BitmapCache.getInstance().decodeBitmap("document_capture_temporary"));
            displayView.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        // A task still running would otherwise deliver its result to this closed screen.
        if (null != rectifyTask) {
            rectifyTask.cancel(false);
        }
        if (null != warpTask) {
            warpTask.cancel(false);
        }
        // Releases the native context obtained in onCreate.
        ScannerEngine.destroyThreadContext(threadContext);
        super.onDestroy();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        // A size change while a task is still running does not restart detection.
        if (null == rectifyTask || rectifyTask.isCancelled()) {
            String quad = getIntent().getStringExtra("extra.nortator.Academe.Document.EDGE");
            String path = getIntent().getStringExtra("extra.nortator.Academe.PATH");
            // AsyncTask is used raw, so these overrides take Object and cast to RectifyHelper.
            rectifyTask = new RectifyProcessTask(quad, path) {
                @Override
                protected void onPostExecute(Object rectifyHelper) {
                    showResult((RectifyHelper) rectifyHelper);
                }

                @Override
                protected void onProgressUpdate(Object[] values) {
                    updateProgress((RectifyHelper[]) values);
                }

                protected void updateProgress(RectifyHelper... values) {
                    // Draws the quickly decoded preview fit before corner detection finishes.
                    displayView.updateMatrix(values[0], dragView.getRectifyPadding());
                }

                protected void showResult(RectifyHelper rectifyHelper) {
                    dismissDialog();
                    displayView.updateMatrix(rectifyHelper, dragView.getRectifyPadding());
                    dragView.setRectifyHelper(rectifyHelper);

                    // The placeholder image view is removed once the real result is drawn; it may
                    // already be gone on a repeat run, hence the null checks.
                    ImageView imageView = (ImageView) findViewById(R.id.base_content);
                    ViewGroup viewGroup = null;
                    if (null != imageView) {
                        viewGroup = (ViewGroup) imageView.getParent();
                    }
                    if (null != viewGroup) {
                        viewGroup.removeView(imageView);
                    }
                }
            };
            // Passes width, height and padding; for example, a 1080x1600 view with padding 15
            // gives a 1050x1570 canvas.
            rectifyTask.execute(new Integer[]{w, h, dragView.getRectifyPadding()});
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.base_right == id) {

            if (null == warpTask || warpTask.isCancelled()) {
                startWarping();
            }

        } else if (R.id.base_center == id) {
            BitmapCache cache = BitmapCache.getInstance();
            // Switches the drag view between the chosen corners and the full image, and returns
            // the icon for the new state.
            int resourceId = dragView.toggleFullImage(cache.getBitmap());
            centerImage.setImageResource(resourceId);
        } else {
            // Cancel and back both close the screen.
            finish();
        }
    }

    private void startWarping() {
        showDialog(new ProcessingDialog());

        // Corners are captured when Next is tapped; later drags do not affect this warp.
        warpTask = new WarpTask(dragView.getCorners()) {
            @Override
            protected void onPostExecute(Object bitmap) {
                saveResult((Bitmap) bitmap);
            }

            protected void saveResult(Bitmap bitmap) {
                BitmapCache.getInstance().setBitmap(bitmap);
                dismissDialog();
                warpTask = null;

                Intent intent = getIntent();
                // Mode 2 returns straight to the caller, leaving the warped bitmap in the cache.
                // Any other mode, with 1 as the default, opens the document screen with the scale
                // extra (default 0) and the mode.
                int mode = intent.getIntExtra("extra.nortator.Academe.Document.MODE", 1);
                if (mode == 2) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Intent documentIntent = new Intent(RectifyImageActivity.this, DocumentActivity.class);
                    documentIntent.putExtra("extra.nortator.Academe.Document.SCALE",
                            intent.getFloatExtra("extra.nortator.Academe.Document.SCALE", 0));
                    documentIntent.putExtra("extra.nortator.Academe.Document.MODE", mode);
                    startActivityForResult(documentIntent, 120);
                }
            }
        };
        warpTask.execute(new Bitmap[]{BitmapCache.getInstance().getBitmap()});
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Finger up or a cancel ends the drag and hides the magnifier, and is not passed to the
        // gesture detector.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            dragView.resetDrag();
            zoomView.clearZoom();
            return false;
        } else {
            return gestureDetector.onTouchEvent(event);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean ret = false;

        // An edge handle moves by the scroll distance. A corner follows the finger's current
        // position, and when a point is returned the magnifier centres on it at the drag view's
        // scale.
        if (touchZone > 4) {
            ret = true;
            dragView.moveEdge(touchZone, distanceX, distanceY);
        } else if (touchZone >= 0) {
            ret = true;
            Point center = dragView.moveCorner(e2, touchZone);
            if (null != center) {
                zoomView.setVisibility(View.VISIBLE);
                zoomView.zoomTo(center, dragView.getRectifyScale());
            }
        }

        return ret;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        boolean ret = false;
        // The zone is only re-evaluated while the full-image rectangle is off.
        if (!dragView.hasRectangle()) {
            touchZone = dragView.findTouchedHandle(e.getX(), e.getY());
            // onTouch returns this value for the down event, and a view that does not consume the
            // down gets no further events of that gesture.
            ret = touchZone >= 0;
        }

        return ret;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Builds a RectifyHelper from one of three inputs: a cached bitmap with a quad from the
     * intent, a file path with no cached bitmap, or a cached bitmap alone.
     */
    private static class RectifyProcessTask extends AsyncTask {
        private String imagePath;
        private LiveEdgeQuad edgeQuad;

        RectifyProcessTask(String quad, String path) {
            if (!TextUtils.isEmpty(quad)) {
                edgeQuad = JSON.parseObject(quad, LiveEdgeQuad.class);
            }
            if (!TextUtils.isEmpty(path)) {
                // Clearing the cache makes processImage take the file branch whenever a path is
                // given.
                BitmapCache.getInstance().setBitmap(null);
                imagePath = path;
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return processImage((Integer[]) params);
        }

        protected RectifyHelper processImage(Integer... params) {
            RectifyHelper rectifyHelper = null;
            Bitmap bitmap = BitmapCache.getInstance().getBitmap();
            int canvasWidth, canvasHeight;
            // Caps either side at 4096 px before fitting, and the cache holds the capped copy.
            if (bitmap != null && (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096)) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, 4096);
                BitmapCache.getInstance().setBitmap(bitmap);
            }

            // params: view width, view height, padding on each side
            canvasHeight = params[1] - params[2] * 2;
            canvasWidth = params[0] - params[2] * 2;
            if (bitmap != null && edgeQuad != null) {
                rectifyHelper = RectifyHelper.fit(bitmap, canvasWidth, canvasHeight);
                List<Point> corners = BorderDetector.convertQuadToPoints(edgeQuad, bitmap);
                rectifyHelper.setPoints(corners);
            } else if (bitmap == null && imagePath != null) {
                // The first decode reads only the dimensions. Setting inDensity to the image width
                // with inTargetDensity 320 yields a preview 320 px wide; a 3000x4000 photo decodes
                // at about 320x427.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, options);
                options.inJustDecodeBounds = false;
                options.inScaled = true;
                options.inTargetDensity = 320;
                options.inDensity = options.outWidth;

                BitmapCache cache = BitmapCache.getInstance();
                cache.setBitmap(BitmapFactory.decodeFile(imagePath, options));
                // The preview is published for drawing while the full decode and detection run.
                publishProgress(new RectifyHelper[]{RectifyHelper.fit(cache.getBitmap(), canvasWidth, canvasHeight)});

                // The full file is decoded next. If it is capped, zoomFactor is the new width over
                // the old; scaling 6000 px wide down to 4096 gives about 0.683, which is passed to
                // detection with the file path.
                bitmap = BitmapFactory.decodeFile(imagePath);
                float zoomFactor = 1.0f;
                if (bitmap.getWidth() > 4096 || bitmap.getHeight() > 4096) {
                    float width = bitmap.getWidth();
                    bitmap = BitmapUtils.scaleBitmap(bitmap, 4096);
                    zoomFactor = bitmap.getWidth() / width;
                }

                rectifyHelper = RectifyHelper.fit(bitmap, canvasWidth, canvasHeight);
                List<Point> quadPoints = BorderDetector.detectQuadPoints(imagePath, bitmap, zoomFactor);
                rectifyHelper.setPoints(quadPoints);

                // The capped full image replaces the preview in the cache only after detection.
                cache.setBitmap(bitmap);
            } else if (bitmap != null) {
                // The cache gets a scaled copy while fitting and detection use the local bitmap.
                // The image is written to the temporary path because detection is given a file
                // path.
                BitmapCache.getInstance().setBitmap(BitmapUtils.scaleBitmap(bitmap, 4096));
                rectifyHelper = RectifyHelper.fit(bitmap, canvasWidth, canvasHeight);
                publishProgress(new RectifyHelper[]{rectifyHelper});

                String path = StoragePaths.getFilePath("document_capture_temporary");
                BitmapUtils.saveBitmap(bitmap, path);
                List<Point> quadPoints = BorderDetector.detectQuadPoints(path, bitmap, 1.0f);
                rectifyHelper.setPoints(quadPoints);
            }

            return rectifyHelper;
        }
    }

    /**
     * Stores the unwarped bitmap under document_capture_temporary so that returning from the
     * document screen can restore it. It then warps to the chosen corners, unless they are null or
     * empty or span the whole image; in those cases the input is returned unchanged.
     */
    private static class WarpTask extends AsyncTask {
        private List<Point> corners;

        @Override
        protected Object doInBackground(Object[] params) {
            return warpBitmap((Bitmap[]) params);
        }

        WarpTask(List<Point> corners) {
            this.corners = corners;
        }

        protected Bitmap warpBitmap(Bitmap... params) {
            Bitmap bitmap;
            BitmapCache.getInstance().put("document_capture_temporary", params[0]);
            if (corners != null && !corners.isEmpty() && !hasFullFrameCorners(params[0])) {
                bitmap = PerspectiveTask.warp(params[0], corners);
            } else {
                bitmap = params[0];
            }

            return bitmap;
        }

        /**
         * Corners are read in the order top-left, top-right, bottom-right, bottom-left. The result
         * is true only when they exactly match the image bounds (0,0), (w,0), (w,h), (0,h),
         * checking up to four points.
         */
        private boolean hasFullFrameCorners(Bitmap image) {
            boolean ret = false;
            Point topLeft = corners.get(0);
            if (topLeft.x == 0.0f && topLeft.y == 0.0f) {
                Point topRight = corners.get(1);
                if (topRight.x == image.getWidth() && topRight.y == 0.0f) {
                    Point rightBottom = corners.get(2);
                    if (rightBottom.x == image.getWidth() && rightBottom.y == image.getHeight()) {
                        Point bottomLeft = corners.get(3);
                        ret = bottomLeft.x == 0.0f && bottomLeft.y == image.getHeight();
                    }
                }
            }

            return ret;
        }
    }
}
