/*
 * Drives RectifyActivity, where corner points are detected on a page and then adjusted before
 * warping. The first test loads a saved page, drags a corner and an edge through real touch
 * events, and hands the warped page to DocumentActivity. The second covers mode two, which returns
 * the cached page without warping. Page coordinates become view coordinates through ImageFit plus
 * a 15-pixel padding, the mapping the drags rely on to land on a point.
 */
package com.nortator.academe.activity.rectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.nortator.academe.R;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.activity.document.ImageFit;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.util.BitmapUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RectifyActivityTest {

    @Before
    public void setUp() {
        ScanPages.runTasksInPlace();
    }

    private static RectifyActivity open(Intent intent) {
        // setClass keeps the extras the caller already put on the intent.
        intent.setClass(RuntimeEnvironment.getApplication(), RectifyActivity.class);
        RectifyActivity activity = Robolectric.buildActivity(RectifyActivity.class, intent).setup().get();
        ScanPages.idle();
        return activity;
    }

    /**
     * Sends a press, a move half-way and a move the whole way, runs the check while the finger is
     * still down, then ends with the given action (up or cancel) at the final point.
     */
    private static void drag(View view, float x, float y, float dx, float dy, int end, Runnable whileDragging) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        whileDragging.run();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, end, x + dx, y + dy, 0));
    }

    @Test
    public void loadsThePageDragsItsCornerAndEdgeAndWarpsItForTheEditor() {
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.png").getPath();
        BitmapUtils.saveBitmap(ScanPages.skewedPage(), path);
        final RectifyActivity activity = open(new Intent().putExtra("extra.nortator.Academe.PATH", path)
                .putExtra("extra.nortator.Academe.SCALE", 0.7f));
        assertNull(activity.getCurrentDialog());
        assertNull(activity.findViewById(R.id.base_content));
        RectifyEditorView editor = activity.findViewById(R.id.base_display);
        Point topLeft = editor.getPoints().get(0);
        Point topRight = editor.getPoints().get(1);
        // Detected corners: top-left x and top-right y both lie near 60, within 3 pixels.
        assertEquals(60, topLeft.x, 3);
        assertEquals(60, topRight.y, 3);

        int padding = 15;
        // Fits the 400 by 300 page into the editor less 15 pixels of padding on each side; a page
        // point p maps to p * fitScale + offset + padding in the view.
        ImageFit fit = ImageFit.fit(400, 300, editor.getWidth() - padding * 2, editor.getHeight() - padding * 2);
        float x = (float) topLeft.x * fit.fitScale + fit.left + padding;
        float y = (float) topLeft.y * fit.fitScale + fit.top + padding;
        double leftX = topLeft.x;
        final View tip = activity.findViewById(R.id.base_tip);
        drag(editor, x, y, 60, 0, MotionEvent.ACTION_UP, () -> assertEquals(View.VISIBLE, tip.getVisibility()));
        assertEquals(View.INVISIBLE, tip.getVisibility());
        // A 60-pixel finger drag moves the corner 20 view pixels, that is 20 / fitScale page
        // pixels; at a fitScale of 2 that would be 10.
        assertEquals(leftX + 20 / fit.fitScale, topLeft.x, 0.5);
        // A parent that takes the drag over ends it with a cancel; the next drag takes a new anchor.
        drag(editor, x + 20, y, 60, 0, MotionEvent.ACTION_CANCEL, () -> { });
        assertEquals(View.INVISIBLE, tip.getVisibility());
        drag(editor, x + 40, y, -60, 0, MotionEvent.ACTION_UP, () -> { });
        // Same value as after the first drag: the cancelled drag and the drag back cancel each
        // other out.
        assertEquals(leftX + 20 / fit.fitScale, topLeft.x, 0.5);
        double topY = topRight.y;
        // Pressing the midpoint of the top edge, in view coordinates, grabs the edge rather than a
        // corner.
        x = (float) (topLeft.x + topRight.x) / 2 * fit.fitScale + fit.left + padding;
        y = (float) (topLeft.y + topRight.y) / 2 * fit.fitScale + fit.top + padding;
        drag(editor, x, y, 0, 30, MotionEvent.ACTION_UP, () -> { });
        // A 30-pixel edge drag moves the top-right y the full 30 view pixels, 30 / fitScale on the
        // page.
        assertEquals(topY + 30 / fit.fitScale, topRight.y, 0.5);

        activity.findViewById(R.id.base_right).performClick();
        ScanPages.idle();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DocumentActivity.class.getName(), next.intent.getComponent().getClassName());
        // DocumentActivity is started for result with request code 600, carrying the scale and
        // mode 1.
        assertEquals(600, next.requestCode);
        assertEquals(0.7f, next.intent.getFloatExtra("extra.nortator.Academe.Document.SCALE", 0), 0);
        assertEquals(1, next.intent.getIntExtra("extra.nortator.Academe.Document.MODE", 0));
        // The warped page in the cache is under 220 pixels high, against the source's 300, after
        // the top edge was pulled down.
        assertTrue(BitmapCache.getInstance().getBitmap().getHeight() < 220);
        // The editor's bitmap is recycled while the next screen is up.
        assertTrue(editor.getBitmap().isRecycled());

        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        // Coming back cancelled gives the editor a live bitmap again and keeps this screen open.
        assertFalse(editor.getBitmap().isRecycled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void inModeTwoTheCachedPageGoesStraightBack() {
        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        // Mode two takes the page from BitmapCache instead of from a path.
        RectifyActivity activity = open(new Intent().putExtra("extra.nortator.Academe.MODE", 2));
        RectifyEditorView editor = activity.findViewById(R.id.base_display);
        // The top-right point sits exactly on the page's right edge, 400.
        assertEquals(400, editor.getPoints().get(1).x, 0);
        activity.findViewById(R.id.base_right).performClick();
        ScanPages.idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The cached page comes back at its full 400-pixel width.
        assertEquals(400, BitmapCache.getInstance().getBitmap().getWidth());
    }
}
