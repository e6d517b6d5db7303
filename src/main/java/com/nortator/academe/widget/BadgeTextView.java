/*
 * Text view that draws a small filled dot at its right padding edge when either of two flags is
 * set. The dot's radius is 4 dp in pixels, and the setters redraw only on change.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BadgeTextView extends AppCompatTextView implements BadgeTarget {

    private Paint paint;

    private int radius;

    private boolean badgeTag;

    private boolean badgeVisible;

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        radius = 0;

        badgeVisible = false;

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FF4949"));

        float scale = context.getResources().getDisplayMetrics().density;
        radius = (int) (4 * scale);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeTextView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (badgeTag || badgeVisible) {
            // The dot's centre lies on the right padding edge, so half the dot overlaps the
            // padding.
            float x = getWidth() - getPaddingRight();
            // Height is halved in integer arithmetic before the float text size is subtracted. For
            // example, height 41 and text size 20 give 20 - 10 = 10 pixels from the top.
            float y = getHeight() / 2 - getTextSize() / 2;

            canvas.drawCircle(x, y, radius, paint);
        }
    }

    public void setBadgeVisible(boolean visible) {
        if (badgeVisible != visible) {
            badgeVisible = visible;
            invalidate();
        }
    }

    @Override
    public void setBadgeTag(boolean visible) {
        // Either flag alone keeps the dot shown. Clearing this one hides it only when badgeVisible
        // is also false.
        if (badgeTag != visible) {
            badgeTag = visible;
            invalidate();
        }
    }

    @Override
    public int getBadgeViewId() {
        // Reports the view's own id, or View.NO_ID if none was assigned.
        return getId();
    }

    public void setVisible(int visibility) {
        this.setVisibility(visibility);
    }
}
