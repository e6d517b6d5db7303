/*
 * Walks the enhance screen through its whole flow. With no cached bitmap the screen closes at
 * once. With a page cached, it takes the bitmap out of the cache, fills the four filter previews
 * and shows the enhanced image. Choosing the black filter, handing the image to the crop screen,
 * receiving a smaller crop back and finishing are each checked through pixel values, sizes and the
 * returned file path.
 */
package com.nortator.academe.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nortator.academe.R;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.network.BitmapCache;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EnhanceImageActivityTest {

    @Before
    public void setUp() {
        ScanPages.runTasksInPlace();
    }

    @Test
    public void enhancesTheCachedPageCropsItAgainAndSavesIt() {
        // An empty cache is the precondition for the early finish; the second build reuses the
        // same cache after it is refilled.
        BitmapCache.getInstance().setBitmap(null);
        assertTrue(Robolectric.buildActivity(EnhanceImageActivity.class).setup().get().isFinishing());

        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        EnhanceImageActivity activity = Robolectric.buildActivity(EnhanceImageActivity.class).setup().get();
        ScanPages.idle();
        // The screen takes the page out of the cache when it loads, so the cache reads null
        // afterwards.
        assertNull(BitmapCache.getInstance().getBitmap());
        for (int id : new int[] {R.id.enhance_bright_origin, R.id.enhance_bright_light,
                R.id.enhance_bright_color, R.id.enhance_bright_black}) {
            assertNotNull(((ImageView) ((FrameLayout) activity.findViewById(id)).getChildAt(0)).getDrawable());
        }
        EnhanceImageView display = activity.findViewById(R.id.enhance_display);
        // With no filter chosen, the pixel at (200, 150) still has a red value of 255.
        assertEquals(255, Color.red(display.getEnhanceBitmap().getPixel(200, 150)));

        activity.findViewById(R.id.enhance_bright_black).performClick();
        ScanPages.idle();
        // After the black filter, the pixel at (190, 125) reads as pure black.
        assertEquals(Color.BLACK, display.getEnhanceBitmap().getPixel(190, 125));

        activity.findViewById(R.id.enhance_tocrop).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Before the crop screen starts, the enhance screen puts its full 400-pixel-wide bitmap
        // back into the cache for that screen to read.
        assertEquals(400, BitmapCache.getInstance().getBitmap().getWidth());
        // Plays the crop screen's part: the cache gets a 260 by 180 region cut at (60, 60), which
        // the result handler then picks up.
        BitmapCache.getInstance().setBitmap(Bitmap.createBitmap(ScanPages.skewedPage(), 60, 60, 260, 180));
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
        ScanPages.idle();
        assertEquals(260, display.getEnhanceBitmap().getWidth());
        // The black filter stays applied to the returned crop: pixel (130, 65) of the 260-wide
        // image is black.
        assertEquals(Color.BLACK, display.getEnhanceBitmap().getPixel(130, 65));

        activity.findViewById(R.id.enhance_finish).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("extra.nortator.Academe.PATH");
        assertTrue(new File(path).exists());
        assertTrue(activity.isFinishing());
    }
}
