/* Stand-in for uCrop's OverlayView, in the modified form the app calls (obfuscated names kept as called). */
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
 * The crop frame over the image: a is the frame, c and d the width and height inside the padding,
 * g_3 the frame's aspect ratio (0 until one is set). In freestyle mode 1 its corners are dragged.
 */
public class OverlayView extends View {
    protected final RectF a = new RectF();
    protected int c;
    protected int d;
    protected float g_3;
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
        g_3 = ratio;
        if (c > 0) {
            c();
        }
    }

    public float getTargetAspectRatio() {
        return g_3;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        c = w - getPaddingLeft() - getPaddingRight();
        d = h - getPaddingTop() - getPaddingBottom();
        if (g_3 > 0) {
            c();
        }
    }

    /**
     * Sets the largest frame of ratio g_3 that fits, centred.
     */
    protected void c() {
        int height = (int) (c / g_3);
        if (height > d) {
            int width = (int) (d * g_3);
            a.set(getPaddingLeft() + (c - width) / 2, getPaddingTop(), getPaddingLeft() + (c + width) / 2,
                    getPaddingTop() + d);
        } else {
            a.set(getPaddingLeft(), getPaddingTop() + (d - height) / 2, getPaddingLeft() + c,
                    getPaddingTop() + (d + height) / 2);
        }
        e();
        d();
    }

    /**
     * Tells the image about the frame.
     */
    public void d() {
        if (cropImageView != null) {
            cropImageView.setCropRect(a);
        }
    }

    /**
     * Rebuilds the thirds grid and the shade around the frame.
     */
    protected void e() {
        gridLines = new float[16];
        for (int i = 0; i < 2; i++) {
            float x = a.left + a.width() * (i + 1) / 3;
            float y = a.top + a.height() * (i + 1) / 3;
            System.arraycopy(new float[] {x, a.top, x, a.bottom, a.left, y, a.right, y}, 0, gridLines, i * 8, 8);
        }
        shade.reset();
        shade.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        shade.addRect(a, Path.Direction.CW);
        invalidate();
    }

    /**
     * 0 to 3: the corner near (x, y), clockwise from the top left; 4: inside the frame; -1: none.
     */
    protected int a(float x, float y) {
        float[] corners = {a.left, a.top, a.right, a.top, a.right, a.bottom, a.left, a.bottom};
        for (int i = 0; i < 4; i++) {
            if (Math.hypot(corners[i * 2] - x, corners[i * 2 + 1] - y) < touchRange) {
                return i;
            }
        }
        return a.contains(x, y) ? 4 : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (freestyleMode == 0) {
            return false;
        }
        float x = Math.max(getPaddingLeft(), Math.min(event.getX(), getPaddingLeft() + c));
        float y = Math.max(getPaddingTop(), Math.min(event.getY(), getPaddingTop() + d));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchIndex = a(x, y);
                return touchIndex >= 0 && touchIndex < 4;
            case MotionEvent.ACTION_MOVE:
                float min = touchRange * 2;
                if (touchIndex == 0 || touchIndex == 3) {
                    a.left = Math.min(x, a.right - min);
                } else {
                    a.right = Math.max(x, a.left + min);
                }
                if (touchIndex < 2) {
                    a.top = Math.min(y, a.bottom - min);
                } else {
                    a.bottom = Math.max(y, a.top + min);
                }
                e();
                return true;
            default:
                touchIndex = -1;
                d();
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(shade, shadePaint);
        canvas.drawRect(a, linePaint);
        canvas.drawLines(gridLines, linePaint);
    }
}
