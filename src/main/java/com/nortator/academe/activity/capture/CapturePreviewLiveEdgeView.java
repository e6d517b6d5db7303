/*
 * Draws a stroked four-corner outline over a camera preview. updateQuad maps the given quad from
 * preview-size coordinates to this view's size, records both sizes on the quad, rebuilds the path
 * and requests a redraw, and onDraw then strokes that path. clear drops both the quad and the
 * path, and getLiveEdgeQuad returns the last quad given, as updateQuad left it.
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

public class CapturePreviewLiveEdgeView extends View {
    private Paint paint = new Paint();
    private Path path = new Path();
    private LiveEdgeQuad liveEdgeQuad;

    public CapturePreviewLiveEdgeView(Context context) {
        this(context, null);
    }

    public CapturePreviewLiveEdgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapturePreviewLiveEdgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FF20DD20"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The path stays empty until a non-null quad arrives, and again after clear or a null
        // quad, so nothing is drawn then.
        if (!path.isEmpty()) {
            canvas.drawPath(path, paint);
        }
    }

    public void updateQuad(LiveEdgeQuad quad, Camera.Size previewSize) {
        this.liveEdgeQuad = quad;

        path.reset();
        if (liveEdgeQuad != null) {
            // getWidth and getHeight are zero until the view is laid out, so a call before layout
            // maps to a zero-sized target; previewSize must be non-null whenever quad is.
            liveEdgeQuad.quad.transform(previewSize.width, previewSize.height, getWidth(), getHeight(), 90);
            float[] edges = liveEdgeQuad.quad.toFloatArray();
            liveEdgeQuad.targetHeight = getHeight();
            liveEdgeQuad.targetWidth = getWidth();
            liveEdgeQuad.originHeight = previewSize.height;
            liveEdgeQuad.originWidth = previewSize.width;

            // The array holds four x,y pairs; the final lineTo goes back to the first corner to
            // close the outline.
            path.moveTo(edges[0], edges[1]);
            path.lineTo(edges[2], edges[3]);
            path.lineTo(edges[4], edges[5]);
            path.lineTo(edges[6], edges[7]);
            path.lineTo(edges[0], edges[1]);
        }
        invalidate();
    }

    public void clear() {
        liveEdgeQuad = null;
        path.reset();
        invalidate();
    }

    public LiveEdgeQuad getLiveEdgeQuad() {
        return liveEdgeQuad;
    }
}
