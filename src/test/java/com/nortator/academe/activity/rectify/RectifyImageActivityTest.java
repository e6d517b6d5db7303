package com.nortator.academe.activity.rectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import com.nortator.academe.activity.ScanPages;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RectifyImageActivityTest {

    @Test
    public void handlesAreHitWithinFifteenDpAndDraggedCornersStayOnTheImage() {
        RectifyImageDragView view = new RectifyImageDragView(RuntimeEnvironment.getApplication());
        view.setRectifyPadding(15);
        RectifyHelper helper = RectifyHelper.fit(ScanPages.skewedPage(), 400, 300);
        helper.setPoints(Arrays.asList(new Point(60, 40), new Point(330, 60), new Point(350, 260), new Point(40, 250)));
        view.setRectifyHelper(helper);

        assertEquals(0, view.findTouchedCorner(75 + 14, 55 - 14));
        assertEquals(-1, view.findTouchedCorner(75 + 15, 55));
        assertEquals(2, view.findTouchedCorner(365, 275));
        assertEquals(6, view.findTouchedCorner(210, 65));
        assertEquals(9, view.findTouchedCorner(65, 160));

        assertNull(view.moveCorner(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 75, 55, 0), 0));
        Point moved = view.moveCorner(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 95, 35, 0), 0);
        assertEquals(70, moved.x, 0.01);
        assertEquals(30, moved.y, 0.01);
        moved = view.moveCorner(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -400, -400, 0), 0);
        assertEquals(0, moved.x, 0.01);
        assertEquals(0, moved.y, 0.01);
    }
}
