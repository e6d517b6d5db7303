/*
 * Exercises CropImageActivity with both kinds of input. Without extras it takes the page from
 * BitmapCache and writes its result back there. With PATH, LAUNCH and CALLBACK extras it reads the
 * source file, writes the crop to the LAUNCH path and returns that path along with the callback.
 * ScanPages.idle lets the loaded page arrive before any button is tapped.
 */
package com.nortator.academe.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nortator.academe.R;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.util.BitmapUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    @Test
    public void turnsTheCachedPageAQuarterAndWritesItBack() {
        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class).setup().get();
        ScanPages.idle();
        // base_right turns clockwise: after the turn, the top left pixel is the source's pixel at
        // (0, 299), its bottom left corner.
        activity.findViewById(R.id.base_right).performClick();
        activity.findViewById(R.id.base_ensure).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap cropped = BitmapCache.getInstance().getBitmap();
        // A 300 by 400 result after the turn means the source was 400 wide and 300 high; the delta
        // of 1 allows for rounding.
        assertEquals(300, cropped.getWidth(), 1);
        assertEquals(400, cropped.getHeight(), 1);
        assertEquals(ScanPages.skewedPage().getPixel(0, 299), cropped.getPixel(0, 0));
    }

    @Test
    public void cropsAFileToASquareAndReturnsItWithTheCallback() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        String source = new File(dir, "page.png").getPath();
        String target = new File(dir, "square.png").getPath();
        BitmapUtils.saveBitmap(ScanPages.skewedPage(), source);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .putExtra("extra.nortator.Academe.PATH", source)
                .putExtra("extra.nortator.Academe.LAUNCH", target)
                .putExtra("extra.nortator.Academe.CALLBACK", "avatar");
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        ScanPages.idle();
        // Confirmed without turning, so the square's side is the page's shorter side, 300.
        activity.findViewById(R.id.base_ensure).performClick();

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(target, result.getStringExtra("extra.nortator.Academe.PATH"));
        assertEquals("avatar", result.getStringExtra("extra.nortator.Academe.CALLBACK"));
        Bitmap square = BitmapFactory.decodeFile(target);
        assertEquals(300, square.getWidth(), 1);
        assertEquals(square.getWidth(), square.getHeight());
    }
}
