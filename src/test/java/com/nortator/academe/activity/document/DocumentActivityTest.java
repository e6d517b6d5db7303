/*
 * Covers the page editing screen and its parts. DocumentActivity takes its page from BitmapCache,
 * shows brightness previews and a paper tool, hands cropping to CropImageActivity and gets the
 * crop back through the same cache. On finishing it saves the page under DCIM/Acagrid and
 * broadcasts the file. Further tests cover the mode extra, the ruler's ticks, and placing,
 * dragging and pinching a page on DocumentDisplayLayout, plus DocumentScaleView's 4096 pixel
 * limit.
 */
package com.nortator.academe.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortator.academe.R;
import com.nortator.academe.achievement.GuideDocumentA4Dialog;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.network.BitmapCache;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Done before each activity is built, so the screens see it from their first task.
        ScanPages.runTasksInPlace();
    }

    @Test
    public void lightensThePagePutsItOnPaperAndSavesIt() {
        // With no page in the cache the activity finishes as soon as it is set up.
        BitmapCache.getInstance().setBitmap(null);
        assertTrue(Robolectric.buildActivity(DocumentActivity.class).setup().get().isFinishing());

        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        ScanPages.idle();
        for (int id : new int[] {R.id.document_bright_origin, R.id.document_bright_light,
                R.id.document_bright_color, R.id.document_bright_black}) {
            assertNotNull(((ImageView) ((FrameLayout) activity.findViewById(id)).getChildAt(0)).getDrawable());
        }
        DocumentDisplayLayout paperView = activity.findViewById(R.id.document_paper_view);
        // (200, 150) is the centre of the cached page; its red channel reads 255 there after
        // lightening.
        assertEquals(255, Color.red(paperView.getSourceBitmap().getPixel(200, 150)));

        activity.findViewById(R.id.document_paper).performClick();
        ScanPages.idle();
        assertTrue(activity.getCurrentDialog() instanceof GuideDocumentA4Dialog);
        activity.findViewById(R.id.document_crop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // The crop request uses request code 600.
        assertEquals(600, crop.requestCode);
        // The crop comes back through the cache, not the intent: a 260 by 180 cut from (60, 60) is
        // put there, then RESULT_OK arrives with no data.
        BitmapCache.getInstance().setBitmap(Bitmap.createBitmap(ScanPages.skewedPage(), 60, 60, 260, 180));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        ScanPages.idle();
        assertEquals(260, paperView.getSourceBitmap().getWidth());
        assertEquals(255, Color.red(paperView.getSourceBitmap().getPixel(100, 80)));

        activity.findViewById(R.id.document_finish).performClick();
        ScanPages.idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("extra.nortator.Academe.PATH");
        assertTrue(path.contains("/DCIM/Acagrid/") && new File(path).exists());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved page has the same size setMode returns for mode 21 in the paper test below.
        assertEquals(1785, saved.getWidth());
        assertEquals(2526, saved.getHeight());
        // The first broadcast announces the saved file by its file URI.
        assertEquals("file://" + path, shadowOf(app).getBroadcastIntents().get(0).getDataString());
    }

    /**
     * Two pointers on the vertical line x = 178, one at y = 0 and one at y = span, so span is the
     * distance between the fingers.
     */
    private static MotionEvent pinch(float span) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = coords[1].x = 178;
        coords[1].y = span;
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void inModeTwoThePageOpensOnPortraitPaperWithoutBrightness() {
        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class, new Intent(app, DocumentActivity.class)
                .putExtra("extra.nortator.Academe.Document.MODE", 2)).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.document_bright).getVisibility());
        assertFalse(activity.findViewById(R.id.document_paper_vertical).isEnabled());
    }

    @Test
    public void leavingBrightnessBeforeItsPreviewsArriveKeepsTheOtherTool() {
        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        DocumentActivity activity = Robolectric.buildActivity(DocumentActivity.class, new Intent(app, DocumentActivity.class)
                .putExtra("extra.nortator.Academe.Document.MODE", 0)).setup().get();
        activity.findViewById(R.id.document_bright).performClick();
        activity.findViewById(R.id.document_paper).performClick();
        ScanPages.idle();
        // The paper tool, tapped before the brightness previews arrived, stays in effect once they
        // do.
        assertFalse(activity.findViewById(R.id.document_paper_vertical).isEnabled());
    }

    @Test
    public void rulerTicksGoOnPastThe297SideEvery15Units() {
        EnhanceImageRuleView rule = new EnhanceImageRuleView(app);
        for (boolean portrait : new boolean[] {true, false}) {
            // One pixel a unit: the 297 side spans 51 to 348, in-page ticks end at 351, the next is 366.
            rule.layout(0, 0, portrait ? 210 : 400, portrait ? 400 : 210);
            rule.setDimen(portrait ? new int[] {210, 297} : new int[] {297, 210});
            Bitmap drawn = Bitmap.createBitmap(rule.getWidth(), rule.getHeight(), Bitmap.Config.ARGB_8888);
            rule.draw(new Canvas(drawn));
            for (int at : new int[] {363, 366}) {
                // Each pixel is ORed with its neighbour, so a tick counts even when it lands on
                // the pixel before.
                int ink = portrait ? drawn.getPixel(2, at) | drawn.getPixel(2, at - 1) : drawn.getPixel(at, 2) | drawn.getPixel(at - 1, 2);
                assertEquals(at == 366, Color.alpha(ink) > 0);
            }
        }
    }

    @Test
    public void paperPlacesDragsAndPinchesThePageWithinItAndStretchKeepsUnder4096() {
        Bitmap red = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        DocumentDisplayLayout paper = new DocumentDisplayLayout(app);
        paper.measure(View.MeasureSpec.makeMeasureSpec(357, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(505, View.MeasureSpec.EXACTLY));
        paper.layout(0, 0, 357, 505);
        // On the 357 by 505 paper the 400 by 300 red page is shown at half the paper's width.
        paper.onScaleChanged(red, 0.5f);
        int[] size = paper.setMode(21, 0.5f);
        // 1785 is 357 times 5; 2526 is 505 times about 5.
        assertEquals(1785, size[0]);
        assertEquals(2526, size[1]);
        Bitmap page = paper.getBitmap();
        // The page is 892.5 wide and centred, starting near x 446, so x 420 is white and 470 red;
        // vertically it is about 669 high starting near 928, so y 900 is white and 950 red.
        assertEquals(Color.WHITE, page.getPixel(420, 1263));
        // The alpha byte is forced to full, so only the colour is compared.
        assertEquals(Color.RED, page.getPixel(470, 1263) | 0xff000000);
        assertEquals(Color.WHITE, page.getPixel(892, 900));
        assertEquals(Color.RED, page.getPixel(892, 950) | 0xff000000);

        View portrait = paper.getChildAt(0);
        float[] matrix = new float[9];
        portrait.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 178, 250, 0));
        // A 400 px drag to the right is clamped: the page, 178 wide, stops with its right edge at
        // 356, a translation of 178.
        portrait.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 578, 250, 0));
        portrait.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 578, 250, 0));
        paper.getSourceMatrix().getValues(matrix);
        assertEquals(356 - 178, matrix[Matrix.MTRANS_X], 0);
        portrait.onTouchEvent(pinch(100));
        // The pinch triples the finger distance, but the page width is capped at 356 (400 times
        // the scale), with its left edge at 0.
        portrait.onTouchEvent(pinch(300));
        paper.getSourceMatrix().getValues(matrix);
        assertEquals(356, 400 * matrix[Matrix.MSCALE_X], 0.5);
        assertEquals(0, matrix[Matrix.MTRANS_X], 0);
        paper.onScaleChanged(red, 0.8f);
        // A new bitmap keeps the last scale: 200 px wide shown at 0.8 of 356, about 284.8.
        paper.onBitmapLoaded(Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888));
        paper.getSourceMatrix().getValues(matrix);
        assertEquals(356 * 0.8f, 200 * matrix[Matrix.MSCALE_X], 0.5);

        DocumentScaleView stretch = new DocumentScaleView(app);
        stretch.onBitmapLoaded(red);
        stretch.setScaleX(433);
        stretch.setScaleY(0);
        // The stretch turns the 400 by 300 page into 800 by 210.
        assertEquals(800, stretch.getBitmap().getWidth());
        assertEquals(210, stretch.getBitmap().getHeight());
        stretch.onBitmapLoaded(Bitmap.createBitmap(3000, 300, Bitmap.Config.RGB_565));
        // The same stretch on 3000 by 300 gives 6000 by 210; both sides shrink by 4096/6000,
        // giving 4096 by 143.
        assertEquals(4096, stretch.getBitmap().getWidth());
        assertEquals(143, stretch.getBitmap().getHeight());
    }
}
