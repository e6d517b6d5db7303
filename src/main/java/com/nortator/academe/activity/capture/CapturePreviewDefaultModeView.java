/*
 * Draws a dark translucent overlay over the camera preview with a clear, white-outlined frame
 * split into a three-by-three grid, sized from the view's height. Drawing of the frame follows
 * visibilityState rather than the view's own visibility. GONE takes effect at once, while VISIBLE
 * is copied in only by a run posted 500 ms later, so the frame appears half a second after the
 * view. Whenever the frame is drawn inside a CapturePreviewFrameLayout, the parent is asked to
 * show the default tip.
 */
package com.nortator.academe.activity.capture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.nortator.academe.R;

public class CapturePreviewDefaultModeView extends View implements Runnable {
    private Paint framePaint, gridPaint, maskPaint;
    private Path outlinePath, gridPath;
    private Rect frameRect;
    /**
     * The visibility onDraw uses for the frame; it can lag the real visibility by the 500 ms
     * delay.
     */
    private int visibilityState;

    public CapturePreviewDefaultModeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapturePreviewDefaultModeView(Context context) {
        this(context, null, 0);
    }

    public CapturePreviewDefaultModeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        frameRect = new Rect();
        visibilityState = VISIBLE;
        outlinePath = new Path();
        gridPath = new Path();
        framePaint = new Paint();
        gridPaint = new Paint();
        maskPaint = new Paint();
        maskPaint.setColor(Color.WHITE);
        // CLEAR mode erases whatever lies under the drawn rect, so the dark fill is cut out there
        // and the paint colour plays no part.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setAntiAlias(true);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setAntiAlias(true);
    }

    @Override
    public void setVisibility(int visibility) {
        // Any pending delayed update is cancelled first, so an older VISIBLE request cannot apply
        // after a later change. INVISIBLE neither schedules an update nor changes the state at
        // once.
        removeCallbacks(this);
        if (visibility == View.VISIBLE) {
            postDelayed(this, 500);
        }
        if (View.GONE == visibility) {
            if (visibilityState != visibility) {
                visibilityState = visibility;
                invalidate();
            }
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change with a positive height rebuilds the frame, so a new width centres it again.
        if (h > 0) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The frame takes the height less 173 dp and keeps a width-to-height ratio of 1785 to
            // 2526. For example, h = 1920, w = 1080 and density 3 give a height of 1401, a width
            // of about 990.02, a top of 135 and a left of about 44.99. That gives a rect of (44,
            // 135, 1035, 1536).
            float frameHeight = h - 173f * metrics.density;
            float frameWidth = 1785 * frameHeight / 2526;
            float top = 45 * metrics.density;
            float left = (w - frameWidth) / 2;
            framePaint.setStrokeWidth(2f * metrics.density);
            gridPaint.setStrokeWidth(1f * metrics.density);
            frameRect.set((int) left, (int) top, (int) (left + frameWidth), (int) (top + frameHeight));
            buildPaths();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The alpha-180 overlay is always painted; the cut-out, outline and grid follow only while
        // the state is VISIBLE and the paths have been built by a size change with positive
        // height.
        canvas.drawColor(Color.argb(180, 0x15, 0x15, 0x15));
        if (visibilityState == View.VISIBLE && !outlinePath.isEmpty()) {
            canvas.drawRect(frameRect, maskPaint);
            canvas.drawPath(outlinePath, framePaint);
            canvas.drawPath(gridPath, gridPaint);
            if (getParent() instanceof CapturePreviewFrameLayout) {
                CapturePreviewFrameLayout frameLayout = (CapturePreviewFrameLayout) getParent();
                String tip = getResources().getString(R.string.capture_theme_default_tip);
                // The tip is requested again on every draw of the frame.
                frameLayout.showTip(tip);
            }
        }
    }

    @Override
    public void run() {
        // Runs 500 ms after a VISIBLE request and copies the view's current visibility into the
        // drawn state.
        visibilityState = getVisibility();
        invalidate();
    }

    /**
     * Both paths are rebuilt from frameRect with integer division. A frame 990 px wide gets
     * vertical lines at left + 330 and left + 660.
     */
    private void buildPaths() {
        outlinePath.reset();
        outlinePath.moveTo(frameRect.left, frameRect.top);
        outlinePath.lineTo(frameRect.right, frameRect.top);
        outlinePath.lineTo(frameRect.right, frameRect.bottom);
        outlinePath.lineTo(frameRect.left, frameRect.bottom);
        outlinePath.lineTo(frameRect.left, frameRect.top);
        outlinePath.close();
        gridPath.reset();
        // 竖向等分割线;
        gridPath.moveTo(frameRect.left + (frameRect.right - frameRect.left) / 3, frameRect.top);
        gridPath.lineTo(frameRect.left + (frameRect.right - frameRect.left) / 3, frameRect.bottom);
        gridPath.moveTo(frameRect.left + 2 * (frameRect.right - frameRect.left) / 3, frameRect.top);
        gridPath.lineTo(frameRect.left + 2 * (frameRect.right - frameRect.left) / 3, frameRect.bottom);
        // 横向等分割线;
        gridPath.moveTo(frameRect.left, frameRect.top + (frameRect.bottom - frameRect.top) / 3);
        gridPath.lineTo(frameRect.right, frameRect.top + (frameRect.bottom - frameRect.top) / 3);
        gridPath.moveTo(frameRect.left, frameRect.top + 2 * (frameRect.bottom - frameRect.top) / 3);
        gridPath.lineTo(frameRect.right, frameRect.top + 2 * (frameRect.bottom - frameRect.top) / 3);
        gridPath.close();
    }
}
