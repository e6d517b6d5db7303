/*
 * Draws a closed green outline of a four-corner quad over a camera preview. setLiveEdgeQuad turns
 * the quad's corners into a Path and keeps the quad together with the preview and view sizes.
 * onDraw strokes that path, a null quad clears it, and getLiveEdgeQuad returns the last quad set.
 */
package com.nortator.academe.activity.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Camera;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.microsoft.office.officelens.photoprocess.LiveEdgeQuad;

/**
 * A view that draw the detected paper area
 */
public class CapturePointView extends View {


    /**
     * Last quad given, with its origin and target sizes filled in; null after a null call.
     */
    private LiveEdgeQuad liveEdgeQuad;

    private Paint paint = new Paint();
    private Path path = new Path();

    public CapturePointView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FF20DD20"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.f);
    }

    public CapturePointView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapturePointView(Context context) {
        this(context, null, 0);
    }

    /**
     * Set the location of the detected paper
     * @param liveEdgeQuad Quad object returned by OfficeLens
     * @param previewSize Camera preview size
     */
    public void setLiveEdgeQuad(LiveEdgeQuad liveEdgeQuad, Camera.Size previewSize) {

        // A null quad clears the outline. invalidate runs only when a path was showing, so
        // repeated null calls cause no redraw.
        if (liveEdgeQuad == null) {
            this.liveEdgeQuad = null;
            if (!path.isEmpty()) {
                path.reset();
                invalidate();
            }
            return;
        }

        // The quad is changed in place using the preview size, this view's size and 90, so the
        // caller's object is altered too. Before layout the view size passed is 0.
        liveEdgeQuad.quad.transform(previewSize.width, previewSize.height, getWidth(), getHeight(), 90);
        float points[] = liveEdgeQuad.quad.toFloatArray();

        liveEdgeQuad.targetHeight = getHeight();
        liveEdgeQuad.targetWidth = getWidth();
        liveEdgeQuad.originHeight = previewSize.height;
        liveEdgeQuad.originWidth = previewSize.width;
        this.liveEdgeQuad = liveEdgeQuad;

        path.reset();
        // The array is read as four x,y pairs. The last segment returns to the first corner to
        // close the outline.
        path.moveTo(points[0], points[1]);
        path.lineTo(points[2], points[3]);
        path.lineTo(points[4], points[5]);
        path.lineTo(points[6], points[7]);
        path.lineTo(points[0], points[1]);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Get current paper location
     * @return Quad object returned by OfficeLens
     */
    public LiveEdgeQuad getLiveEdgeQuad() {
        return liveEdgeQuad;
    }
}
