/* Stand-in for uCrop's HorizontalProgressWheelView, in the modified form the app calls. */
package com.yalantis.ucrop.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A strip of ticks dragged sideways; the listener hears onScrollStart() when a drag starts,
 * onScroll(delta, total) while it moves and onScrollEnd() when it ends.
 */
public class HorizontalProgressWheelView extends View {

    public interface ScrollingListener {
        void onScroll(float delta, float totalDistance);

        void onScrollStart();

        void onScrollEnd();
    }

    private ScrollingListener listener;
    private float lastX;
    private float totalDistance;
    private final float tickSpacing;
    private final Paint paint = new Paint();

    public HorizontalProgressWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tickSpacing = 8 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(2);
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                // The listener must be set and hears onScrollStart on touch-down here; uCrop's
                // wheel skips a missing listener and starts the scroll on the first move.
                listener.onScrollStart();
                break;
            case MotionEvent.ACTION_MOVE:
                float delta = event.getX() - lastX;
                lastX = event.getX();
                totalDistance += delta;
                listener.onScroll(delta, totalDistance);
                invalidate();
                break;
            default:
                listener.onScrollEnd();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (float x = totalDistance % tickSpacing; x < getWidth(); x += tickSpacing) {
            if (x >= 0) {
                canvas.drawLine(x, getHeight() / 4f, x, getHeight() * 3 / 4f, paint);
            }
        }
    }
}
