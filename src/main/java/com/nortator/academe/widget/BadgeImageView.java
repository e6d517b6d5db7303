/*
 * Image view that draws a small filled dot in its top-right corner, inside the padding, when
 * either of two independent flags is set. Each setter redraws only when its flag actually changes.
 */
package com.nortator.academe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class BadgeImageView extends AppCompatImageView implements BadgeTarget {

    private Paint paint;

    private int radius;

    private boolean badgeTag;

    private boolean badgeVisible;

    public BadgeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();
        radius = 0;

        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#FF4949"));

        float scale = context.getResources().getDisplayMetrics().density;
        // Radius of 4 dp in whole pixels, truncated. For example, density 2.5 gives 10.
        radius = (int) (4 * scale);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeImageView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (badgeTag || badgeVisible) {
            // The centre sits one radius in from the right and top padding edges, so the whole dot
            // stays inside the padding box.
            int x = getWidth() - getPaddingRight() - radius;
            int y = getPaddingTop() + radius;

            canvas.drawCircle(x, y, radius, paint);
        }
    }

    public void setBadgeVisible(boolean visible) {
        // Unchanged values skip the redraw. The dot shows while this flag or badgeTag is true.
        if (badgeVisible != visible) {
            badgeVisible = visible;
            invalidate();
        }
    }

    @Override
    public void setBadgeTag(boolean visible) {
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
