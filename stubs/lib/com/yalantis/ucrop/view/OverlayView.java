/* Stand-in for uCrop's OverlayView, in the modified form the app calls. */
package com.yalantis.ucrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over the image: mCropViewRect is the frame, mThisWidth and mThisHeight the width
 * and height inside the padding, mTargetAspectRatio the frame's aspect ratio (0 until one is set).
 * In freestyle mode 1 its corners are dragged.
 */
public class OverlayView extends View {
    protected final RectF mCropViewRect = new RectF();
    protected int mThisWidth;
    protected int mThisHeight;
    protected float mTargetAspectRatio;
    GestureCropImageView cropImageView;
    private int freestyleMode;
    private int touchIndex = -1;
    private float[] gridLines = new float[0];
    private final float touchRange;
    private final Paint linePaint = new Paint();
    private final Paint shadePaint = new Paint();
    private final Path shade = new Path();

    public OverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchRange = 24 * context.getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.WHITE);
        linePaint.setStrokeWidth(2);
        shadePaint.setColor(Color.argb(0x99, 0, 0, 0));
        shade.setFillType(Path.FillType.EVEN_ODD);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context) {
        this(context, null);
    }

    public void setFreestyleCropMode(int mode) {
        freestyleMode = mode;
    }

    public void setTargetAspectRatio(float ratio) {
        mTargetAspectRatio = ratio;
        if (mThisWidth > 0) {
            setupCropBounds();
        }
    }

    public float getTargetAspectRatio() {
        return mTargetAspectRatio;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mThisWidth = w - getPaddingLeft() - getPaddingRight();
        mThisHeight = h - getPaddingTop() - getPaddingBottom();
        if (mTargetAspectRatio > 0) {
            setupCropBounds();
        }
    }

    /**
     * Sets the largest frame of ratio mTargetAspectRatio that fits, centred.
     */
    protected void setupCropBounds() {
        int height = (int) (mThisWidth / mTargetAspectRatio);
        if (height > mThisHeight) {
            int width = (int) (mThisHeight * mTargetAspectRatio);
            mCropViewRect.set(getPaddingLeft() + (mThisWidth - width) / 2, getPaddingTop(), getPaddingLeft() + (mThisWidth + width) / 2,
                    getPaddingTop() + mThisHeight);
        } else {
            mCropViewRect.set(getPaddingLeft(), getPaddingTop() + (mThisHeight - height) / 2, getPaddingLeft() + mThisWidth,
                    getPaddingTop() + (mThisHeight + height) / 2);
        }
        updateGridPoints();
        notifyCropRectUpdated();
    }

    /**
     * Tells the image about the frame.
     */
    public void notifyCropRectUpdated() {
        if (cropImageView != null) {
            cropImageView.setCropRect(mCropViewRect);
        }
    }

    /**
     * Rebuilds the thirds grid and the shade around the frame.
     */
    protected void updateGridPoints() {
        gridLines = new float[16];
        for (int i = 0; i < 2; i++) {
            float x = mCropViewRect.left + mCropViewRect.width() * (i + 1) / 3;
            float y = mCropViewRect.top + mCropViewRect.height() * (i + 1) / 3;
            System.arraycopy(new float[] {x, mCropViewRect.top, x, mCropViewRect.bottom, mCropViewRect.left, y, mCropViewRect.right, y}, 0, gridLines, i * 8, 8);
        }
        shade.reset();
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(mCropViewRect, Path.Direction.CW);
        invalidate();
    }

    /**
     * 0 to 3: the corner near (x, y), clockwise from the top left; 4: inside the frame; -1: none.
     */
    protected int getCurrentTouchIndex(float x, float y) {
        float[] corners = {mCropViewRect.left, mCropViewRect.top, mCropViewRect.right, mCropViewRect.top, mCropViewRect.right, mCropViewRect.bottom, mCropViewRect.left, mCropViewRect.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(corners[i * 2] - x, corners[i * 2 + 1] - y) < touchRange) {
                return i;
            }
        }
        return mCropViewRect.contains(x, y) ? 4 : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freestyleMode == 0) {
            return false;
        }
        float x = Math.max(getPaddingLeft(), Math.min(event.getX(), getPaddingLeft() + mThisWidth));
        float y = Math.max(getPaddingTop(), Math.min(event.getY(), getPaddingTop() + mThisHeight));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchIndex = getCurrentTouchIndex(x, y);
                // Touches inside the frame go unhandled here and reach the image; uCrop's overlay
                // takes them and moves the whole frame.
                return touchIndex >= 0 && touchIndex < 4;
            case MotionEvent.ACTION_MOVE:
                float min = touchRange * 2;
                if (touchIndex == 0 || touchIndex == 3) {
                    mCropViewRect.left = Math.min(x, mCropViewRect.right - min);
                } else {
                    mCropViewRect.right = Math.max(x, mCropViewRect.left + min);
                }
                if (touchIndex < 2) {
                    mCropViewRect.top = Math.min(y, mCropViewRect.bottom - min);
                } else {
                    mCropViewRect.bottom = Math.max(y, mCropViewRect.top + min);
                }
                updateGridPoints();
                return true;
            default:
                touchIndex = -1;
                notifyCropRectUpdated();
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(mCropViewRect, linePaint);
        canvas.drawLines(gridLines, linePaint);
    }
}
