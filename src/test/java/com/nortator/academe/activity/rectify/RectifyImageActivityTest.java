/*
 * Drives the page-rectify screen under Robolectric, from the image it is given to the result it
 * returns. The image reaches the activity through the shared BitmapCache singleton, either set
 * directly or loaded from the PATH extra, and the warped page is read back from the same cache, so
 * each test fills the cache before the screen opens. Corners are either detected (MODE 1, or a
 * picked file) or taken from a camera quad passed as JSON (MODE 2), then checked on
 * RectifyImageDragView. ScanPages.idle is called after each step that starts work and before
 * asserting on what it did. The last two tests drive RectifyImageDragView on its own, through its
 * hit testing and corner moves.
 */
package com.nortator.academe.activity.rectify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.microsoft.office.officelens.photoprocess.CroppingQuad;
import com.microsoft.office.officelens.photoprocess.LiveEdgeQuad;
import com.nortator.academe.R;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.util.BitmapUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Native graphics mode gives each Bitmap real pixels, which the corner detection and the warped
 * sizes checked below depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RectifyImageActivityTest {

    @Before
    public void setUp() {
        ScanPages.runTasksInPlace();
    }

    /**
     * Sets only the component, so the caller's extras are kept. It then runs the activity through
     * create, start and resume, and idles ScanPages so that work begun on opening has ended before
     * the caller asserts.
     */
    private RectifyImageActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), RectifyImageActivity.class);
        RectifyImageActivity activity = Robolectric.buildActivity(RectifyImageActivity.class, intent).setup().get();
        ScanPages.idle();
        return activity;
    }

    /**
     * Event times are zero and the coordinates are in the view's own frame, since the event goes
     * straight to the view and not through the window.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * expected holds x and y of each corner in turn, so index i*2 is corner i's x. Only the first
     * four points are compared, and a null or shorter list fails with an exception instead of an
     * assertion message.
     */
    private static void assertNear(float[] expected, List<Point> points, double tolerance) {
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, expected[i * 2], points.get(i).x, tolerance);
            assertEquals("y" + i, expected[i * 2 + 1], points.get(i).y, tolerance);
        }
    }

    @Test
    public void detectsThePageWarpsItAndPassesTheEditorsResultBack() {
        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        RectifyImageActivity activity = open(new Intent()
                .putExtra("extra.nortator.Academe.Document.SCALE", 0.7f)
                .putExtra("extra.nortator.Academe.Document.MODE", 1));
        RectifyImageDragView dragView = activity.findViewById(R.id.base_pager);
        assertNear(ScanPages.CORNERS, dragView.getCorners(), 3);

        // base_right confirms the corners and starts the warp; the idle lets the warp finish
        // before the next started activity is read.
        activity.findViewById(R.id.base_right).performClick();
        ScanPages.idle();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DocumentActivity.class.getName(), next.intent.getComponent().getClassName());
        // The editor is started for result with code 120, and the scale from the intent is
        // forwarded unchanged.
        assertEquals(120, next.requestCode);
        assertEquals(0.7f, next.intent.getFloatExtra("extra.nortator.Academe.Document.SCALE", 0), 0);
        // After the warp the cache holds the warped page in place of the input, about 310 by 226
        // pixels within the given tolerances.
        Bitmap warped = BitmapCache.getInstance().getBitmap();
        assertEquals(310, warped.getWidth(), 4);
        assertEquals(226, warped.getHeight(), 5);

        Intent saved = new Intent().putExtra("extra.nortator.Academe.PATH", "/sdcard/page.png");
        // receiveResult finds the request by its started intent and feeds RESULT_OK with the saved
        // path back; the activity then finishes and forwards the very same Intent object as its
        // own result.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, saved);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(saved, shadowOf(activity).getResultIntent());
    }

    @Test
    public void detectsThePageInAPickedFile() {
        // The file is written to the app's cache directory and reaches the screen only through the
        // PATH extra, with no MODE given.
        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png").getPath();
        BitmapUtils.saveBitmap(ScanPages.skewedPage(), path);
        RectifyImageActivity activity = open(new Intent().putExtra("extra.nortator.Academe.PATH", path));
        RectifyImageDragView dragView = activity.findViewById(R.id.base_pager);
        assertNear(ScanPages.CORNERS, dragView.getCorners(), 3);
        // The picked image is loaded into the cache at its full 400-pixel width, not scaled down.
        assertEquals(400, BitmapCache.getInstance().getBitmap().getWidth());
    }

    @Test
    public void takesTheCaptureQuadAndInModeTwoReturnsTheWholeImageFrame() {
        Bitmap page = ScanPages.skewedPage();
        BitmapCache.getInstance().setBitmap(page);
        // The camera's quad, corners TL BL BR TR, one of them off the image.
        LiveEdgeQuad quad = new LiveEdgeQuad(new CroppingQuad(new float[] {60, 40, 40, 250, 350, 320, 330, 60}), false);
        // The origin is 300 by 400 and the target 400 by 300; with these values the corners below
        // come through at the same numbers, only reordered and clamped.
        quad.targetWidth = quad.originHeight = 400;
        quad.targetHeight = quad.originWidth = 300;
        RectifyImageActivity activity = open(new Intent()
                .putExtra("extra.nortator.Academe.Document.EDGE", JSON.toJSONString(quad))
                .putExtra("extra.nortator.Academe.Document.MODE", 2));
        RectifyImageDragView dragView = activity.findViewById(R.id.base_pager);
        // The view keeps corners clockwise from top left, so TL BL BR TR becomes TL TR BR BL. The
        // bottom-right corner, at y 320 below the image, is pulled up to y 300.
        assertNear(new float[] {60, 40, 330, 60, 350, 300, 40, 250}, dragView.getCorners(), 0.01);

        // Maps the top-left corner (60, 40) into view coordinates the way the view lays the image
        // out: fit the page into the view less the padding on each side, then scale, shift by the
        // fit's offset and add the padding back.
        int padding = dragView.getRectifyPadding();
        RectifyHelper fit = RectifyHelper.fit(page, dragView.getWidth() - padding * 2, dragView.getHeight() - padding * 2);
        float x = 60 * fit.getScale() + fit.getOffsetX() + padding;
        float y = 40 * fit.getScale() + fit.getOffsetY() + padding;
        View zoomView = activity.findViewById(R.id.base_tip);
        // Pressing on the top-left handle and moving keeps the zoom view shown while the drag
        // lasts.
        touch(dragView, MotionEvent.ACTION_DOWN, x, y);
        touch(dragView, MotionEvent.ACTION_MOVE, x + 30, y + 30);
        touch(dragView, MotionEvent.ACTION_MOVE, x + 40, y + 40);
        assertEquals(View.VISIBLE, zoomView.getVisibility());
        touch(dragView, MotionEvent.ACTION_UP, x + 40, y + 40);
        assertEquals(View.GONE, zoomView.getVisibility());
        // The finger went 40 view pixels down and right, yet the corner ends 20 / scale image
        // pixels from (60, 40) on each axis; the other three corners do not move.
        assertNear(new float[] {60 + 20 / fit.getScale(), 40 + 20 / fit.getScale(), 330, 60, 350, 300, 40, 250},
                dragView.getCorners(), 0.01);
        // This drag starts where the corner now sits, 20 view pixels in, and a cancel hides the
        // zoom view just as a lift does.
        touch(dragView, MotionEvent.ACTION_DOWN, x + 20, y + 20);
        touch(dragView, MotionEvent.ACTION_MOVE, x + 50, y + 50);
        touch(dragView, MotionEvent.ACTION_MOVE, x + 60, y + 60);
        assertEquals(View.VISIBLE, zoomView.getVisibility());
        touch(dragView, MotionEvent.ACTION_CANCEL, x + 60, y + 60);
        assertEquals(View.GONE, zoomView.getVisibility());

        // base_center switches to the whole-image frame, which drops the corners, so getCorners
        // gives null.
        activity.findViewById(R.id.base_center).performClick();
        assertNull(dragView.getCorners());
        // Confirming in MODE 2 with the whole frame starts no editor: the activity finishes with
        // RESULT_OK and the cache still holds the very page object it was given, not a warped
        // copy.
        activity.findViewById(R.id.base_right).performClick();
        ScanPages.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertSame(page, BitmapCache.getInstance().getBitmap());
    }

    @Test
    public void aWarpEndingAfterTheScreenClosedOpensNoEditor() {
        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        ActivityController<RectifyImageActivity> controller = Robolectric.buildActivity(RectifyImageActivity.class).setup();
        ScanPages.idle();
        // The warp starts on the click, and the screen is paused, stopped and destroyed before
        // ScanPages is idled, so the warp can only end after destruction; the test then requires
        // that no editor was started.
        controller.get().findViewById(R.id.base_right).performClick();
        controller.pause().stop().destroy();
        ScanPages.idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void theWholeImageFrameToggledOffWithoutCornersIsRedrawnAway() {
        // The view gets no layout or size, only the fitted helper, and no corners are ever set.
        RectifyImageDragView view = new RectifyImageDragView(RuntimeEnvironment.getApplication());
        Bitmap page = ScanPages.skewedPage();
        view.setRectifyHelper(RectifyHelper.fit(page, 400, 300));
        // The first toggle turns the whole-image frame on. Clearing the flag after it means
        // wasInvalidated sees only the second toggle, which turns the frame off.
        view.toggleFullImage(page);
        shadowOf(view).clearWasInvalidated();
        view.toggleFullImage(page);
        assertTrue(shadowOf(view).wasInvalidated());
    }

    @Test
    public void handlesAreHitWithinFifteenDpAndDraggedCornersStayOnTheImage() {
        RectifyImageDragView view = new RectifyImageDragView(RuntimeEnvironment.getApplication());
        // With 15 pixels of padding and a 400 by 300 fit, the numbers below treat each view point
        // as the image point plus 15, so corner 0 at (60, 40) sits at (75, 55).
        view.setRectifyPadding(15);
        RectifyHelper helper = RectifyHelper.fit(ScanPages.skewedPage(), 400, 300);
        helper.setPoints(Arrays.asList(new Point(60, 40), new Point(330, 60), new Point(350, 260), new Point(40, 250)));
        view.setRectifyHelper(helper);

        // A hit counts when the touch is less than 15 off on each axis, not by distance. (89, 41)
        // is 14 off both ways, about 19.8 away, and still hits corner 0, while (90, 55), 15 off in
        // x, misses.
        assertEquals(0, view.findTouchedHandle(75 + 14, 55 - 14));
        assertEquals(-1, view.findTouchedHandle(75 + 15, 55));
        // Handle 2 is corner 2 at (365, 275). Handle 6 is the middle of the top edge, halfway
        // between (75, 55) and (345, 75); handle 9 is the middle of the left edge, halfway between
        // (55, 265) and (75, 55).
        assertEquals(2, view.findTouchedHandle(365, 275));
        assertEquals(6, view.findTouchedHandle(210, 65));
        assertEquals(9, view.findTouchedHandle(65, 160));

        // A move to the corner's own spot changes nothing and gives null.
        assertNull(view.moveCorner(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 75, 55, 0), 0));
        // A move to (95, 35), 20 right of and 20 above the handle, takes corner 0 from (60, 40) to
        // (70, 30).
        Point moved = view.moveCorner(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 95, 35, 0), 0);
        assertEquals(70, moved.x, 0.01);
        assertEquals(30, moved.y, 0.01);
        // A move far off the top left is clamped to the image's corner at (0, 0).
        moved = view.moveCorner(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, -400, -400, 0), 0);
        assertEquals(0, moved.x, 0.01);
        assertEquals(0, moved.y, 0.01);
    }
}
