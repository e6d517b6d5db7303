/*
 * Drives the capture screens through Robolectric, with the TestCamera shadow installed with the
 * skewed test page and fed preview frames on demand. open() builds the activity for a mode and
 * reports the preview surface as created. It keeps the preview fragment when there is one and lets
 * 600 ms of main-looper time pass. Helpers then click, tap, fling, answer started activities, and
 * read the cached picture, the live edge quad and the drawn overlay. The tests cover multi-page
 * capture (mode 20), retake (mode 10), one shot (no mode), the themes, preview size and tap focus,
 * and CaptureActivity's choice of fragment.
 */
package com.nortator.academe.activity.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.microsoft.office.officelens.photoprocess.LiveEdgeQuad;
import com.nortator.academe.R;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.activity.rectify.RectifyImageActivity;
import com.nortator.academe.activity.rectify.RectifyImageDragView;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.util.StoragePaths;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The capture screens, opened with the mode the app sends, shooting the test page through the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = TestCamera.class)
public class CaptureFrameActivityTest {
    private CaptureFrameActivity activity;
    /**
     * Set only when the content fragment is a CapturePreviewFragment; after an open() without one,
     * it keeps its earlier value.
     */
    private CapturePreviewFragment preview;

    @Before
    public void setUp() {
        ScanPages.runTasksInPlace();
        TestCamera.install(ScanPages.skewedPage());
    }

    /**
     * Taking an Integer lets null leave the MODE extra out entirely, which selects the one-shot
     * screen.
     */
    private void open(Integer mode) {
        Intent intent = new Intent();
        if (mode != null) {
            intent.putExtra("extra.nortator.Academe.Document.MODE", mode);
        }
        activity = Robolectric.buildActivity(CaptureFrameActivity.class, intent).setup().get();
        // Must follow setup(), because the content fragment only exists after the activity is
        // created.
        TestCamera.surfaceCreated(activity.getContentFragment());
        if (activity.getContentFragment() instanceof CapturePreviewFragment) {
            preview = (CapturePreviewFragment) activity.getContentFragment();
        }
        // Moves the looper clock on 600 ms, so work delayed during start-up has run before the
        // test acts.
        idle(600);
    }

    /**
     * idleFor advances the paused looper's clock and runs every task due by then; idle(0) runs
     * only what is due now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Camera.Size previewSize() {
        return preview.getCameraManager().getParameters().getPreviewSize();
    }

    /**
     * Returns the intent of the activity the click started, or null if it started none.
     */
    private Intent shoot(int viewId) {
        activity.findViewById(viewId).performClick();
        idle(0);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Results are always delivered as RESULT_OK; only the data differs between calls.
     */
    private void answer(Intent request, Intent data) {
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        idle(0);
    }

    /**
     * A DOWN and an UP 50 ms apart at the same point, with no modifier keys, so the view sees a
     * tap rather than a move.
     */
    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(0);
    }

    /**
     * Moves dx pixels sideways from (100, 100) over 40 ms; fling(frame, 200) ends at x = 300, 5 px
     * per ms.
     */
    private void fling(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 100 + dx, 100, 0));
        idle(0);
    }

    /** Whether the shown overlay leaves the preview clear at (x, y). */
    private boolean clearAt(View frame, float x, float y) {
        // The bitmap starts fully transparent, so alpha 0 means the overlay painted nothing at
        // that pixel; x and y are cut down to whole pixels.
        Bitmap shot = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(shot));
        return Color.alpha(shot.getPixel((int) x, (int) y)) == 0;
    }

    private String shownTip() {
        View frame = activity.findViewById(R.id.capture_preview_frame);
        // The frame is drawn once before the name is read, as these tests rely on a draw pass to
        // bring the tip text up to date.
        frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        return ((TextView) activity.findViewById(R.id.capture_preview_name)).getText().toString();
    }

    private void pickTheme(int index) {
        ((ViewGroup) activity.findViewById(R.id.capture_preview_picker)).getChildAt(index).performClick();
        idle(600);
    }

    @Test
    public void multiPageCaptureShootsThroughRectifyAndSubmitsThePaths() {
        // Mode 20 is multi-page capture, where each shot goes on to be straightened.
        open(20);
        Intent rectify = shoot(R.id.capture_preview_take);
        assertEquals(RectifyImageActivity.class.getName(), rectify.getComponent().getClassName());
        // The straighten screen is asked for mode 1.
        assertEquals(1, rectify.getIntExtra("extra.nortator.Academe.Document.MODE", -1));
        // the landscape picture is turned upright by the sensor's 90 degrees
        Bitmap cached = BitmapCache.getInstance().getBitmap();
        // Width and height swap: the 400 x 300 sensor picture is cached as 300 x 400.
        assertEquals(300, cached.getWidth());
        assertEquals(400, cached.getHeight());

        answer(rectify, new Intent().putExtra("extra.nortator.Academe.PATH", "/pages/1.png"));
        answer(shoot(R.id.capture_preview_take), new Intent().putExtra("extra.nortator.Academe.PATH", "/pages/2.png"));
        // The counter shows the number of answered shots.
        assertEquals("2", ((TextView) activity.findViewById(R.id.capture_preview_count)).getText().toString());
        assertTrue(activity.findViewById(R.id.capture_preview_submit).isEnabled());

        activity.findViewById(R.id.capture_preview_submit).performClick();
        ShadowActivity result = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // Submit returns the paths in shot order as one JSON array string.
        assertEquals("[\"/pages/1.png\",\"/pages/2.png\"]", result.getResultIntent().getStringExtra("extra.nortator.Academe.PATH"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void liveEdgeOutlinesThePageOfEachPreviewFrame() {
        open(20);
        TestCamera.deliverFrame(ScanPages.skewedPage(), previewSize());
        idle(0);
        LiveEdgeQuad quad = preview.getEdgeView().getLiveEdgeQuad();
        View edge = activity.findViewById(R.id.capture_preview_edge);
        // page corners of the 400 x 300 frame, turned onto the upright view: (x, y) -> (w - y * w / 300, x * h / 400)
        float[] expected = new float[8];
        // Picks TL, BL, BR, TR from CORNERS, the order in which the quad's float array is expected
        // to hold them. For example, TL (60, 40) maps to x = w - 40w/300 ≈ 0.867w and y = 60h/400
        // = 0.15h.
        int[] order = {0, 6, 4, 2};
        for (int c = 0; c < 4; c++) {
            float x = ScanPages.CORNERS[order[c]];
            float y = ScanPages.CORNERS[order[c] + 1];
            expected[2 * c] = edge.getWidth() - y * edge.getWidth() / 300f;
            expected[2 * c + 1] = x * edge.getHeight() / 400f;
        }
        float[] found = quad.quad.toFloatArray();
        for (int i = 0; i < 8; i++) {
            // Each value may be off by up to 4 px.
            assertEquals("corner value " + i, expected[i], found[i], 4);
        }
        assertEquals(edge.getWidth(), quad.targetWidth);

        // a frame with no page clears the outline, and the shutter sends the last quad on
        TestCamera.deliverFrame(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), previewSize());
        idle(0);
        assertNull(preview.getEdgeView().getLiveEdgeQuad());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theShutterGivesTheStraightenScreenTheLiveEdgesCornersOnThePicture() {
        open(20);
        TestCamera.deliverFrame(ScanPages.skewedPage(), previewSize());
        idle(0);
        Intent rectify = shoot(R.id.capture_preview_take);
        // The straighten screen is built from the shutter's own intent, so the corners it shows
        // come only from that intent's extras.
        RectifyImageActivity straighten = Robolectric.buildActivity(RectifyImageActivity.class, rectify).setup().get();
        idle(0);
        List<Point> corners = ((RectifyImageDragView) straighten.findViewById(R.id.base_pager)).getCorners();
        // page corners TL TR BR BL of the 400 x 300 frame, upright on the 300 x 400 picture: (x, y) -> (300 - y, x)
        int[] order = {6, 0, 2, 4};
        for (int c = 0; c < 4; c++) {
            assertEquals("x" + c, 300 - ScanPages.CORNERS[order[c] + 1], corners.get(c).x, 4);
            assertEquals("y" + c, ScanPages.CORNERS[order[c]], corners.get(c).y, 4);
        }
    }

    @Test
    public void thePreviewTakesThePicturesShapeOverALargerWideSize() {
        // Camera 0 gets an extra 1280 x 720 size and is released before the activity opens it.
        Camera device = Camera.open(0);
        shadowOf(device.getParameters()).addSupportedPreviewSize(1280, 720);
        device.release();
        open(20);
        // 640 x 480 is 4:3, while the larger 1280 x 720 is 16:9, so the 4:3 size is kept.
        assertEquals(640, previewSize().width);
        assertEquals(480, previewSize().height);
    }

    @Test
    public void tapFocusesTheCameraWhereTheTapIs() {
        open(20);
        View frame = activity.findViewById(R.id.capture_preview_frame);
        // the upper left of the upright screen is the sensor's left and bottom
        tap(frame, frame.getWidth() / 8f, frame.getHeight() / 8f);
        android.graphics.Rect area = preview.getCameraManager().getParameters().getFocusAreas().get(0).rect;
        // Camera focus areas use -1000..1000 on both axes; a centre below -400 on x and above 400
        // on y lies in the sensor's left and bottom.
        assertTrue(area.toString(), area.centerX() < -400 && area.centerY() > 400);
        // The same tap also asks the camera to autofocus.
        assertTrue(TestCamera.previewing.hasRequestedAutoFocus());
    }

    @Test
    public void eachThemeShowsItsTipAndPaperSizeSetsTheScale() {
        open(20);
        // The default theme shows its own tip before any theme is picked.
        assertEquals(activity.getString(R.string.capture_theme_default_tip), shownTip());

        pickTheme(0);
        assertEquals("Paper size", ((TextView) activity.findViewById(R.id.capture_preview_tip)).getText().toString());
        assertEquals(activity.getString(R.string.capture_theme_paper_tip_none), shownTip());
        // no size chosen: no live edge, and the scale is 0
        TestCamera.deliverFrame(ScanPages.skewedPage(), previewSize());
        idle(0);
        // In the paper theme, with no size chosen, a page frame yields no outline.
        assertNull(preview.getEdgeView().getLiveEdgeQuad());

        View frame = activity.findViewById(R.id.capture_preview_frame);
        // A6 is the smallest outline, in the lower left of the paper
        tap(frame, frame.getWidth() / 2f - 60, frame.getHeight() - 140);
        // A full second passes before the tip is read, for the size choice to take effect.
        idle(1000);
        assertEquals(activity.getString(R.string.capture_theme_paper_tip_a6), shownTip());
        Intent rectify = shoot(R.id.capture_preview_take);
        // An A6 shot goes to the straighten screen with scale 0.5 and mode 0.
        assertEquals(0.5f, rectify.getFloatExtra("extra.nortator.Academe.Document.SCALE", 0), 0.001);
        assertEquals(0, rectify.getIntExtra("extra.nortator.Academe.Document.MODE", -1));
    }

    @Test
    public void doubleModeMergesTheTwoHalvesIntoOnePage() {
        open(20);
        pickTheme(2);
        Intent upper = shoot(R.id.capture_preview_take);
        // Theme 2 sends the upper half with mode 2 and scale 0.4; the cached half is 200 px high,
        // half the 400 px upright picture.
        assertEquals(2, upper.getIntExtra("extra.nortator.Academe.Document.MODE", -1));
        assertEquals(0.4f, upper.getFloatExtra("extra.nortator.Academe.Document.SCALE", 0), 0.001);
        assertEquals(200, BitmapCache.getInstance().getBitmap().getHeight());
        answer(upper, new Intent());
        // After the upper half is answered nothing new starts, because the screen waits for the
        // lower half.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // changing the theme now would lose the upper half: it asks first
        pickTheme(1);
        DialogFragment ask = preview.findDialog();
        assertNotNull(ask);
        // dialog_left declines, so the double layout and its stored half remain.
        ask.getDialog().findViewById(R.id.dialog_left).performClick();
        idle(0);
        assertTrue(preview.getFrameLayout().isDoubleModeVisible());
        // so does a fling to the single page, and a refusal leaves the picker on the double page
        View frame = activity.findViewById(R.id.capture_preview_frame);
        // A 200 px swipe to the right, toward the single page, raises the same question.
        fling(frame, 200);
        preview.findDialog().getDialog().findViewById(R.id.dialog_left).performClick();
        idle(0);
        assertTrue(((ViewGroup) activity.findViewById(R.id.capture_preview_picker)).getChildAt(2).isSelected());

        // The second shot completes the pair, and the merged page opens in the editor with mode 2.
        answer(shoot(R.id.capture_preview_take), new Intent());
        Intent document = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), document.getComponent().getClassName());
        assertEquals(2, document.getIntExtra("extra.nortator.Academe.Document.MODE", -1));
        Bitmap merged = BitmapCache.getInstance().getBitmap();
        // both halves fill the paper frame: h - 173 dp high, 1785:2526 wide
        float paperHeight = frame.getHeight() - 173 * activity.getResources().getDisplayMetrics().density;
        assertEquals(paperHeight, merged.getHeight(), 2);
        assertEquals(1785 * paperHeight / 2526, merged.getWidth(), 2);

        answer(document, new Intent().putExtra("extra.nortator.Academe.PATH", "/pages/double.png"));
        // The merged page counts once, and the stored halves are cleared, ready for a new pair.
        assertEquals("1", ((TextView) activity.findViewById(R.id.capture_preview_count)).getText().toString());
        assertFalse(preview.getFrameLayout().hasDoubleCapture());
    }

    @Test
    public void aNarrowerPreviewKeepsEachThemesPaperCentred() {
        open(20);
        // each theme is laid out at the full width first
        pickTheme(0);
        pickTheme(2);
        pickTheme(1);
        View frame = activity.findViewById(R.id.capture_preview_frame);
        // Narrowing the frame by 60 px through its layout params; 100 ms lets the new layout be
        // applied.
        frame.getLayoutParams().width = frame.getWidth() - 60;
        frame.requestLayout();
        idle(100);
        float density = activity.getResources().getDisplayMetrics().density;
        // 5 px inside the left edge of the paper, centred on the narrower frame
        float x = (frame.getWidth() - 1785 * (frame.getHeight() - 173 * density) / 2526) / 2 + 5;
        assertTrue(clearAt(frame, x, frame.getHeight() / 2f));
        pickTheme(2);
        // The double theme's paper starts at the same x, checked 80 dp from the top.
        assertTrue(clearAt(frame, x, 80 * density));
        pickTheme(0);
        // The A6 tap still lands at the narrower, centred position.
        tap(frame, x, frame.getHeight() - 140);
        idle(1000);
        assertEquals(activity.getString(R.string.capture_theme_paper_tip_a6), shownTip());
    }

    @Test
    public void backLeavesAtOnceWithoutPagesAndAsksFirstWithPages() {
        open(20);
        activity.onBackPressed();
        // With no pages, back finishes at once and shows no dialog.
        assertTrue(activity.isFinishing());

        open(20);
        answer(shoot(R.id.capture_preview_take), new Intent().putExtra("extra.nortator.Academe.PATH", "/pages/1.png"));
        activity.onBackPressed();
        idle(0);
        assertFalse(activity.isFinishing());
        // dialog_right confirms leaving; the earlier tests decline with dialog_left.
        preview.findDialog().getDialog().findViewById(R.id.dialog_right).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retakeReturnsThePictureInTheCacheWithItsEdgeScaleAndMode() {
        open(10);
        // Mode 10 is the retake, which hides submit.
        assertEquals(View.GONE, activity.findViewById(R.id.capture_preview_submit).getVisibility());
        TestCamera.deliverFrame(ScanPages.skewedPage(), previewSize());
        idle(0);
        activity.findViewById(R.id.capture_preview_take).performClick();
        idle(0);
        // In retake mode the shutter ends the activity at once. It returns mode 1, the last live
        // edge quad as JSON under EDGE, and the upright 300 x 400 picture in the cache.
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("extra.nortator.Academe.Document.MODE", -1));
        LiveEdgeQuad edge = JSON.parseObject(result.getStringExtra("extra.nortator.Academe.Document.EDGE"), LiveEdgeQuad.class);
        assertNotNull(edge.quad);
        assertEquals(400, BitmapCache.getInstance().getBitmap().getHeight());
        assertTrue(activity.isFinishing());
    }

    /** CaptureActivity, of another version, picks the capture fragment by its extras: image, speed, else one shot. */
    @Test
    public void theOtherCaptureScreenPicksItsFragmentByExtra() {
        String[] extras = {"academe.Extra.IMAGE", "academe.Extra.SPEED", "none"};
        Class<?>[] fragments = {RetakeFragment.class, CapturePreviewFragment.class, CaptureOneFragment.class};
        for (int i = 0; i < extras.length; i++) {
            // SPEED is true on every run: run 0 sets it with IMAGE, and run 1 sets it again
            // through its extra. Run 2 adds only "none". So IMAGE must win over SPEED, SPEED alone
            // gives the preview, and neither gives one shot.
            Intent intent = new Intent().putExtra("academe.Extra.SPEED", i == 0).putExtra(extras[i], true);
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
            assertEquals(fragments[i], capture.getContentFragment().getClass());
        }
    }

    @Test
    public void oneShotSavesThePictureToTheTemporaryFileOrPassesAPickOn() {
        open(null);
        // Ensure saves the shot to the fixed "document_capture_temporary" file and returns that
        // path; the saved picture is upright, 400 px high.
        activity.findViewById(R.id.base_ensure).performClick();
        idle(0);
        String path = shadowOf(activity).getResultIntent().getStringExtra("extra.nortator.Academe.PATH");
        assertEquals(StoragePaths.getFilePath("document_capture_temporary"), path);
        assertEquals(400, BitmapFactory.decodeFile(path).getHeight());

        open(null);
        // base_image opens the image chooser, and the chosen path is passed back unchanged.
        Intent pick = shoot(R.id.base_image);
        assertEquals(ChooseImageActivity.class.getName(), pick.getComponent().getClassName());
        Intent picked = new Intent().putExtra("extra.nortator.Academe.PATH", "/album/page.png");
        answer(pick, picked);
        assertEquals("/album/page.png", shadowOf(activity).getResultIntent().getStringExtra("extra.nortator.Academe.PATH"));
        assertTrue(activity.isFinishing());

        open(null);
        // Cancel finishes without any dialog.
        activity.findViewById(R.id.base_cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
