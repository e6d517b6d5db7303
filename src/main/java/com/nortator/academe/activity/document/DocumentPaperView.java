/*
 * Places a source bitmap, fitted and zoomed, inside a fixed-size paper rectangle and renders that
 * placement at full paper resolution. Subclasses supply the paper size in pixels. onBitmapChanged
 * fits the paper into the view and the bitmap into the paper, so paperRect is in view coordinates
 * and imageRect is relative to paperRect. Two-finger moves change the zoom around the image centre
 * within the paper, and one-finger drags fall through to the base class. Both kinds of change
 * notify the callback, and onDraw fills the paper area in white.
 */
package com.nortator.academe.activity.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

public abstract class DocumentPaperView extends ZoomableImageView {
    private Paint paint = new Paint();

    public DocumentPaperView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    /**
     * 渲染缩放定位后的裁边图
     *
     * @param bitmap 叠加裁边的位图
     */
    private void renderTo(Bitmap bitmap) {
        // Converts view-space placement into paper pixels by dividing by the paper's fitScale; for
        // example, paper fitScale 0.4, image fitScale 0.3 and zoom 1 give a ratio of 0.75 and an x
        // offset of left / 0.4.
        float ratio = imageRect.fitScale * imageRect.zoom / paperRect.fitScale;
        float minLeft = imageRect.left / paperRect.fitScale;
        float minTop = imageRect.top / paperRect.fitScale;
        // Paints white first so that any paper not covered by the image stays white in the output.
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        matrix.postTranslate(minLeft, minTop);
        canvas.drawBitmap(callback.getSourceBitmap(), matrix, null);
    }

    /**
     * Returns null until a callback is set; otherwise it creates a new RGB_565 bitmap at full
     * paper size on each call.
     */
    public Bitmap getBitmap() {
        if (callback == null) {
            return null;
        }

        int paperWidth = getPaperWidth();
        int paperHeight = getPaperHeight();

        Bitmap bitmap = Bitmap.createBitmap(paperWidth, paperHeight, Bitmap.Config.RGB_565);
        renderTo(bitmap);
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only multi-finger events are handled here: the first move or pointer down records the
        // finger span, and later moves zoom by the span ratio. Anything else resets pinchDistance
        // so the next pinch starts fresh.
        if (event.getPointerCount() > 1) {
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_MOVE) {
                if (pinchDistance == 0) {
                    setInitialDistance(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                } else if (pinchDistance > 0) {
                    scaleByPinch(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                }
                return true;
            }
            if (action == MotionEvent.ACTION_DOWN) {
                setInitialDistance(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
                return true;
            }
        }
        pinchDistance = 0;
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!paperPath.isEmpty()) {
            canvas.drawPath(paperPath, paint);
        }
    }

    /**
     * The finger span at the last applied zoom step; 0 means no pinch is in progress.
     */
    private double pinchDistance = 0;

    private void setInitialDistance(float spanX, float spanY) {
        pinchDistance = Math.sqrt(Math.pow(spanX, 2) + Math.pow(spanY, 2));
    }

    /**
     * Zooms about the current image centre. Span changes under 0.05 and zooms below 0.3 are
     * ignored, and the size is capped to the paper with the aspect kept. For example, a 400×300
     * image on 500×700 paper at zoom 1.5 becomes 500×375 with zoom 1.25.
     */
    private void scaleByPinch(float spanX, float spanY) {
        float topPlusBottom = imageRect.top + imageRect.top + imageRect.height * imageRect.zoom;
        float centerVert = (topPlusBottom) / 2 + 0.5f;
        float leftPlusRight = imageRect.left + imageRect.left + imageRect.width * imageRect.zoom;
        float centerHorz = leftPlusRight / 2 + 0.5f;

        double distance = Math.sqrt(Math.pow(spanX, 2) + Math.pow(spanY, 2));
        if (Math.abs(pinchDistance - distance) < 0.05f) {
            return;
        }
        float newZoom = imageRect.zoom * (float) distance / (float) pinchDistance;
        if (newZoom < 0.3f) {
            return;
        }

        float maxHeight = imageRect.height * newZoom;
        float maxWidth = imageRect.width * newZoom;
        if (maxWidth > paperRect.width) {
            maxWidth = paperRect.width;
            maxHeight = (float) paperRect.width / imageRect.width * imageRect.height;
        }

        if (maxHeight > paperRect.height) {
            maxHeight = paperRect.height;
            maxWidth = (float) paperRect.height / imageRect.height * imageRect.width;
        }

        newZoom = maxWidth / imageRect.width;
        float minTop = centerVert - maxHeight / 2;
        float minLeft = centerHorz - maxWidth / 2;
        float maxRight = minLeft + maxWidth;
        float maxBottom = minTop + maxHeight;

        // These checks drop the step, leaving pinchDistance unchanged, when the scaled box extends
        // beyond the paper on an axis by more than a shift could correct.
        if (minLeft < 0 && maxRight > (minLeft + paperRect.width)) {
            return;
        }

        if (minTop < 0 && maxBottom > (minTop + paperRect.height)) {
            return;
        }

        if (maxRight > paperRect.width && (paperRect.width < maxWidth)) {
            return;
        }

        if (maxBottom > paperRect.height && paperRect.height < maxHeight) {
            return;
        }

        // Otherwise, a box that hangs over one edge is shifted back inside; the left and top edges
        // are checked first.
        if (minLeft < 0) {
            minLeft = 0;
        } else if (maxRight > paperRect.width) {
            minLeft = paperRect.width - maxWidth;
        }

        if (minTop < 0) {
            minTop = 0;
        } else if (maxBottom > paperRect.height) {
            minTop = paperRect.height - maxHeight;
        }

        // Positions are truncated to whole pixels, and pinchDistance advances so the next move
        // zooms relative to this step.
        imageRect.zoom = newZoom;
        imageRect.top = (int) minTop;
        imageRect.left = (int) minLeft;
        pinchDistance = distance;

        invalidate();

        if (callback != null) {
            callback.onChanged();
        }
    }

    private Path paperPath = new Path();

    @Override
    protected void onBitmapChanged(Bitmap bitmap) {
        // Fits the paper into the view, then the bitmap into the paper, both centred; a pending
        // non-zero scale then zooms the image about its centre. For example, width 400 at scale
        // 0.8 moves left right by 40.
        paperRect = ImageFit.fit(getPaperWidth(), getPaperHeight(), getWidth(), getHeight());
        imageRect = ImageFit.fit(bitmap.getWidth(), bitmap.getHeight(), paperRect.width, paperRect.height);
        if (imageRect != null && pendingScale != 0) {
            imageRect.zoom = pendingScale;
            imageRect.left += imageRect.width * (1 - pendingScale) / 2;
            imageRect.top += imageRect.height * (1 - pendingScale) / 2;
        }
        buildPaperPath(paperPath, paperRect);
    }

    /**
     * 0 means the fitted zoom of 1 is kept.
     */
    private float pendingScale = 0;

    @Override
    public void refreshBitmap(boolean needReload, float scale) {
        pendingScale = scale;
        super.refreshBitmap(needReload, scale);
    }

    private void buildPaperPath(Path path, ImageFit fit) {
        path.reset();
        path.moveTo(fit.left, fit.top);
        path.lineTo(fit.left + fit.width, fit.top);
        path.lineTo(fit.left + fit.width, fit.top + fit.height);
        path.lineTo(fit.left, fit.top + fit.height);
        path.close();
    }

    /**
     * The paper size in output pixels, used both for fitting to the view and by getBitmap.
     */
    protected abstract int getPaperHeight();

    protected abstract int getPaperWidth();
}
