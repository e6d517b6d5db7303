/*
 * Shows a document image inside a view and lets the user adjust a four-corner outline on it by
 * dragging corner handles or edge-midpoint handles. Loading runs through a PreviewLoadTask: each
 * progress bitmap is drawn as previewData until a RectifyData with a bitmap arrives, and that
 * result then replaces the preview. Points live in bitmap pixels; every hit test, drag and draw
 * converts them with screen = point * fitScale + fit left/top + offset. Touch state is spread
 * across calls: onDown sets activeIndex, onScroll moves that handle, and ACTION_UP or
 * ACTION_CANCEL clears activeIndex and the drag anchor.
 */
package com.nortator.academe.activity.rectify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nortator.academe.activity.document.ImageFit;
import com.nortator.academe.activity.rectify.PreviewLoadTask.RectifyData;
import com.nortator.academe.activity.rectify.PreviewLoadTask.RectifyListener;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.opencv.core.Point;

/**
 * 矫正编辑视图
 */
public class RectifyEditorView extends View implements GestureDetector.OnGestureListener {

    /**
     * 内边距
     */
    private int offsetY = 0;
    /**
     * Set to 15dp in the constructor. It is added to the fit's left/top in every bitmap-to-screen
     * conversion, and taken off both sides of the view when the preview is fitted.
     */
    private int offsetX = 0;

    private GestureDetector gestureDetector;

    private Matrix matrix = new Matrix();

    /**
     * -1 means no handle. 0 to 3 are corners A, B, C, D (top-left, top-right, bottom-right,
     * bottom-left), and 6 to 9 are the top, right, bottom and left edge midpoints; findHandle
     * never returns 4 or 5.
     */
    private int activeIndex = -1;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Rebuilt from the current points on every invalidate(), so it always matches the last edit.
     */
    private Path outlinePath;

    private String documentPath;
    /**
     * Stays null until a load result with a non-null bitmap arrives; touch, save, reset and the
     * getters do nothing or return null until then.
     */
    private RectifyData rectifyData = null;

    private RectifyData previewData = null;
    /**
     * Stops a second PreviewLoadTask from starting; it is set in loadPreview and cleared only in
     * handleResult's success branch.
     */
    private boolean loading = false;

    private RectifyListener rectifyListener;
    /**
     * Screen-space anchor for a corner drag; the pair (0, 0) means no anchor has been taken yet.
     */
    private float lastX;
    private float lastY;
    private EditorTipCallback tipCallback;

    public RectifyEditorView(Context context) {
        this(context, null);
    }

    public RectifyEditorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RectifyEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        strokePaint = new Paint();
        fillPaint = new Paint();
        outlinePath = new Path();
        // Alpha 64 of 255 gives a translucent green fill inside the outline, drawn under the
        // opaque 4px green stroke.
        fillPaint.setColor(Color.argb(64, 0, 255, 0));
        strokePaint.setColor(Color.rgb(0, 255, 0));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(4f);

        gestureDetector = new GestureDetector(context, this);

        // Converts 15dp to pixels; at density 2.0 both insets become 30 px.
        float density = context.getResources().getDisplayMetrics().density;
        offsetY = (int)(density * 15);
        offsetX = (int)(density * 15);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Loading starts here only when a document is already set and nothing is loaded or
        // loading; setDocument covers the case where the size is known first.
        if (w > 0 && documentPath != null && rectifyData == null && !loading) {
            loadPreview(w, h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The preview is painted first, so once rectifyData has a usable bitmap its content is
        // drawn over it.
        if (previewData != null) {
            previewData.drawImage(canvas);
        }
        Bitmap bitmap = rectifyData != null ? rectifyData.getBitmap() : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            drawContent(canvas);
        }
    }

    @Override
    public void invalidate() {
        // Every point edit ends in invalidate(), so the outline path is rebuilt here before each
        // requested redraw.
        updatePath();
        super.invalidate();
    }

    /**
     * Returns rectifyData's point list, or null before loading succeeds.
     */
    public List<Point> getPoints() {
        return rectifyData == null ? null : rectifyData.getPoints();
    }

    public Bitmap getBitmap() {
        return rectifyData == null ? null : rectifyData.getBitmap();
    }

    public void setRectifyListener(RectifyListener listener) {
        this.rectifyListener = listener;
    }

    /**
     * With no path, the temporary capture path is used and any old file there is deleted, so
     * handleResult later finds it missing and writes the loaded bitmap to it.
     */
    public void setDocument(String path) {
        if (path == null) {
            documentPath = StoragePaths.getFilePath("document_capture_temporary");
            File file = new File(documentPath);
            if (file.exists()) {
                file.delete();
            }
        } else {
            documentPath = path;
        }
        // Loads at once only if the view is already laid out; otherwise onSizeChanged starts the
        // load.
        if (getWidth() > 0 && rectifyData == null && !loading) {
            loadPreview(getWidth(), getHeight());
        }
    }

    public void save() {
        if (rectifyData != null && documentPath != null) {
            rectifyData.save(documentPath);
        }
        invalidate();
    }

    public void reset() {
        if (rectifyData != null) {
            rectifyData.reset();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while nothing is loaded means the view does not take the gesture.
        if (rectifyData == null) {
            return false;
        } else {
            // ACTION_UP and ACTION_CANCEL never reach the detector. They end the drag, hide the tip
            // and clear lastX and lastY so the next corner drag takes a new anchor.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (tipCallback != null) {
                    tipCallback.hideTip();
                }
                activeIndex = -1;
                lastX = 0;
                lastY = 0;
                invalidate();
                // Returns false after clearing state, so the up or cancel event is not consumed
                // here.
                return false;
            } else {
                return gestureDetector.onTouchEvent(event);
            }
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false when no handle is hit makes onTouchEvent return false for ACTION_DOWN,
        // so touches away from handles are not tracked.
        activeIndex = findHandle(e.getX(), e.getY());
        return activeIndex >= 0;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent downEvent, MotionEvent currentEvent, float distanceX, float distanceY) {
        // Corners follow the finger's absolute position, while edges move by the incremental
        // scroll distance.
        if (activeIndex < 0) {
            return false;
        } else if (activeIndex < 4) {
            dragCorner(rectifyData.getBitmap(), currentEvent.getX(), currentEvent.getY());
        } else {
            moveEdge(activeIndex, distanceX, distanceY);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    public void setEditorTipCallback(EditorTipCallback tipCallback) {
        this.tipCallback = tipCallback;
    }

    private void dragCorner(Bitmap bitmap, float x, float y) {
        // The Point from rectifyData's list is edited in place, so no write-back step is needed.
        Point point = rectifyData.getPoints().get(activeIndex);
        // The first scroll event after touch-down only records the corner's current screen
        // position as the anchor. lastX and lastY keep that anchor until ACTION_UP or ACTION_CANCEL
        // resets them to 0, which starts this branch again on the next drag.
        if (lastX == 0 && lastY == 0) {
            lastX = (float) (point.x * rectifyData.getImageFit().fitScale + offsetX + rectifyData.getImageFit().left);
            lastY = (float) (point.y * rectifyData.getImageFit().fitScale + offsetY + rectifyData.getImageFit().top);
        } else {
            // 拖动时按三分之一的距离移动
            x = (x - lastX) / 3 + lastX;
            y = (y - lastY) / 3 + lastY;

            ImageFit fit = rectifyData.getImageFit();
            // Clamping to the on-screen image rectangle keeps the stored point between 0 and
            // fit.width / scale on x, and likewise on y.
            if (x < fit.left + offsetX) {
                x = fit.left + offsetX;
            }
            if (x > fit.left + offsetX + fit.width) {
                x = fit.left + offsetX + fit.width;
            }
            if (y < fit.top + offsetY) {
                y = fit.top + offsetY;
            }
            if (y > fit.top + offsetY + fit.height) {
                y = fit.top + offsetY + fit.height;
            }
            if (tipCallback != null) {
                matrix.reset();
                int tipSize = tipCallback.getTipSize();
                // Converts the clamped screen point to bitmap pixels, then shifts the bitmap so
                // that this point lands at (tipSize, tipSize) in the tip; with bitmapX 300 and
                // tipSize 80 the x translation is -220.
                float bitmapX = (x - fit.left - offsetX) / fit.fitScale;
                float bitmapY = (y - fit.top - offsetY) / fit.fitScale;
                matrix.postTranslate(tipSize - bitmapX, tipSize - bitmapY);
                tipCallback.showTip(bitmap, this.matrix);
            }
            // Inverse of the anchor mapping above, which stores the clamped screen position back
            // into bitmap pixels.
            point.x = (x - rectifyData.getImageFit().left - offsetX) / rectifyData.getImageFit().fitScale;
            point.y = (y - rectifyData.getImageFit().top - offsetY) / rectifyData.getImageFit().fitScale;
            invalidate();
        }
    }

    private void moveEdge(int index, float distX, float distY) {
        // GestureDetector gives distances as previous minus current, so subtracting distance /
        // scale moves both endpoints with the finger in bitmap pixels. For example, distY -10 at
        // scale 0.5 adds 20 to y. Each axis is checked on its own and applies to both endpoints or
        // neither, so an edge can slide on one axis while blocked on the other.
        List<Point> points = rectifyData.getPoints();
        float scale = rectifyData.getImageFit().fitScale;
        Point A = points.get(0); // 左上角
        Point B = points.get(1); // 右上角
        Point C = points.get(2); // 右下角
        Point D = points.get(3); // 左下角

        // For the top edge, x only needs A to stay at or above 0 and B at or below the width; y
        // must keep each top corner above the bottom corner under it.
        if (index == 6) {

            // 上边
            double newAy = A.y - distY / scale;
            double newBy = B.y - distY / scale;
            double newAx = A.x - distX / scale;
            double newBx = B.x - distX / scale;

            if (newAx >= 0 && newBx <= rectifyData.width) {
                A.x = newAx;
                B.x = newBx;
            }

            if (newAy >= 0 && newBy >= 0 && newAy < D.y && newBy < C.y) {
                A.y = newAy;
                B.y = newBy;
            }
            invalidate();
        } else if (index == 7) {
            // 右边
            double newBx = B.x - distX / scale;
            double newCx = C.x - distX / scale;
            double newBy = B.y - distY / scale;
            double newCy = C.y - distY / scale;

            if (newBx > A.x && newBx < rectifyData.width &&
                    newCx > D.x && newCx < rectifyData.width) {
                B.x = newBx;
                C.x = newCx;
            }

            if (newBy >= 0 && newCy <= rectifyData.height) {
                B.y = newBy;
                C.y = newCy;
            }
            invalidate();
        } else if (index == 8) {
            // 下边
            double newCx = C.x - distX / scale;
            double newDx = D.x - distX / scale;
            double newCy = C.y - distY / scale;
            double newDy = D.y - distY / scale;

            if (newCx <= rectifyData.width && newDx >= 0) {
                C.x = newCx;
                D.x = newDx;
            }

            if (newCy > B.y && newCy <= rectifyData.height &&
                    newDy > A.y && newDy <= rectifyData.height) {
                C.y = newCy;
                D.y = newDy;
            }
            invalidate();
        } else if (index == 9) {
            // 左边
            double newAx = A.x - distX / scale;
            double newDx = D.x - distX / scale;
            double newAy = A.y - distY / scale;
            double newDy = D.y - distY / scale;

            if (newAx >= 0 && newDx >= 0) {
                if (newDx < C.x && newAx < B.x) {
                    D.x = newDx;
                    A.x = newAx;
                }
            }

            if (newAy >= 0 && newDy <= rectifyData.height) {
                D.y = newDy;
                A.y = newAy;
            }
            invalidate();
        }
    }

    /**
     * The hit area is a square extending width/20 each way from a handle, which is 54 px on a 1080
     * px view. Tests run in order A, B, C, D, then the top, right, bottom and left midpoints, so
     * where areas overlap a corner wins.
     */
    private int findHandle(float x, float y) {
        if (rectifyData == null) {
            return -1;
        }
        int offset = getWidth() / 20;
        ImageFit fit = rectifyData.getImageFit();
        List<Point> points = rectifyData.getPoints();
        float scale = rectifyData.getImageFit().fitScale;

        // 左上角
        Point A = points.get(0);
        if (Math.abs(A.x * scale + fit.left + offsetX - x) < offset &&
                Math.abs(A.y * scale + fit.top + offsetY - y) < offset) {
            return 0;
        }

        // 右上角
        Point B = points.get(1);
        if (Math.abs(B.x * scale + fit.left + offsetX - x) < offset &&
                Math.abs(B.y * scale + fit.top + offsetY - y) < offset) {
            return 1;
        }

        // 右下角
        Point C = points.get(2);
        if (Math.abs(C.x * scale + fit.left + offsetX - x) < offset &&
                Math.abs(C.y * scale + fit.top + offsetY - y) < offset) {
            return 2;
        }

        // 左下角
        Point D = points.get(3);
        if (Math.abs(D.x * scale + fit.left + offsetX - x) < offset &&
                Math.abs(D.y * scale + fit.top + offsetY - y) < offset) {
            return 3;
        }

        // 上边中心
        double topMidX = (A.x * scale + B.x * scale) / 2;
        double topMidY = (A.y * scale + B.y * scale) / 2;
        if (Math.abs(topMidX + fit.left + offsetX - x) < offset &&
                Math.abs(topMidY + fit.top + offsetY - y) < offset) {
            return 6;
        }

        // 右边中心
        double rightMidX = (B.x * scale + C.x * scale) / 2;
        double rightMidY = (B.y * scale + C.y * scale) / 2;
        if (Math.abs(rightMidX + fit.left + offsetX - x) < offset &&
                Math.abs(rightMidY + fit.top + offsetY - y) < offset) {
            return 7;
        }

        // 底边中心
        double bottomMidX = (C.x * scale + D.x * scale) / 2;
        double bottomMidY = (C.y * scale + D.y * scale) / 2;
        if (Math.abs(bottomMidX + fit.left + offsetX - x) < offset &&
                Math.abs(bottomMidY + fit.top + offsetY - y) < offset) {
            return 8;
        }

        // 左边中心
        double leftMidX = (D.x * scale + A.x * scale) / 2;
        double leftMidY = (D.y * scale + A.y * scale) / 2;
        if (Math.abs(leftMidX + fit.left + offsetX - x) < offset &&
                Math.abs(leftMidY + fit.top + offsetY - y) < offset) {
            return 9;
        }

        return -1;
    }

    /**
     * Draw order is image, translucent fill, stroke, then handles, so the handles stay visible on
     * top of the outline.
     */
    private void drawContent(Canvas canvas) {
        rectifyData.drawImage(canvas);
        if (!outlinePath.isEmpty()) {
            canvas.drawPath(outlinePath, fillPaint);
            canvas.drawPath(outlinePath, strokePaint);
        }
        rectifyData.drawHandles(canvas, offsetX, offsetY);
    }

    private void updatePath() {
        outlinePath.reset();
        if (rectifyData != null) {
            // The same insets used for hit testing go into the path, so the drawn outline lines up
            // with the handles.
            rectifyData.fillPath(outlinePath, offsetX, offsetY);
        }
    }

    /**
     * AsyncTask callbacks run on the main thread, so onProgressUpdate and onPostExecute can change
     * this view's fields and call invalidate directly.
     */
    private void loadPreview(int width, int height) {
        loading = true;
        PreviewLoadTask task = new PreviewLoadTask(width, height) {
            @Override
            protected void onPostExecute(RectifyData result) {
                handleResult(result);
            }

            @Override
            protected void onProgressUpdate(Bitmap... values) {
                showPreview(values);
            }

            protected void handleResult(RectifyData data) {
                // Failure is reported when the result has no bitmap; in that case rectifyData
                // stays null and the preview stays on screen.
                Bitmap bitmap = data.getBitmap();
                if (bitmap == null) {
                    if (rectifyListener != null) {
                        rectifyListener.onRectifyFailed();
                    }
                } else {
                    if (rectifyListener != null) {
                        rectifyListener.onRectifyLoaded();
                    }
                    rectifyData = data;
                    loading = false;
                    previewData = null;
                    invalidate();
                    // The bitmap is written to documentPath only when no file exists there, for
                    // example after setDocument(null) deleted the temporary file.
                    File file = new File(documentPath);
                    if (!file.exists()) {
                        saveBitmap(data.getBitmap());
                    }
                }
            }

            protected void showPreview(Bitmap... values) {
                // Progress bitmaps that arrive after the final data are ignored.
                if (rectifyData == null) {
                    if (values[0] != null) {
                        // The preview is fitted to the view minus the inset on both sides; a 1080
                        // px wide view with a 30 px inset gives 1020 px.
                        int viewWidth = width - offsetX * 2;
                        int viewHeight = height - offsetY * 2;
                        previewData = new RectifyData();
                        previewData.setImageFit(ImageFit.fit(values[0].getWidth(), values[0].getHeight(), viewWidth, viewHeight));
                        previewData.setOffset(offsetX, offsetY);
                        previewData.setBitmap(values[0]);
                        invalidate();
                        if (rectifyListener != null) {
                            rectifyListener.onPreviewShown();
                        }
                    }
                }
            }
        };
        task.setOffset(offsetX, offsetY);
        task.execute(documentPath);
    }

    private void saveBitmap(final Bitmap bitmap) {
        // Writes the bitmap as PNG to documentPath on a background thread. The result is always
        // null; errors are only printed when logging is enabled, and the stream is closed in every
        // case.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                if (bitmap != null) {
                    FileOutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(params[0]);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    } catch (Exception e) {
                        if (LogUtils.isEnabled()) {
                            e.printStackTrace();
                        }
                    } finally {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }
                }
                return null;
            }
        }.execute(documentPath);
    }
}
