/*
 * Checks two widget rules under Robolectric: BadgeView's count and visibility, and the size
 * SquareFrameLayout measures.
 */
package com.nortator.academe.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void badgeHidesAtZeroAndReadsBackItsCount() {
        BadgeView badge = new BadgeView(context);
        badge.setBadgeCount(3);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(Integer.valueOf(3), badge.getBadgeCount());
        // A count of 0 hides the badge.
        badge.setBadgeCount(0);
        assertEquals(View.GONE, badge.getVisibility());
        // Text that is not a number reads back as a null count.
        badge.setText("new");
        assertNull(badge.getBadgeCount());
    }

    @Test
    public void squareTakesTheExactWidthWhenItsHeightWrapsItsContent() {
        SquareFrameLayout square = new SquareFrameLayout(context);
        // With stretch mode 3, an exact width of 300 and a height of at most 600, the layout
        // measures 300 high, taking its side from the width.
        square.setStretchMode(3);
        square.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        assertEquals(300, square.getMeasuredHeight());
    }
}
