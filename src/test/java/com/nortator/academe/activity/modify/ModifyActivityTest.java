/*
 * Runs ModifyActivity once for each operate value the intent can carry, each time on a fresh
 * skewed page placed in the shared BitmapCache. After the confirm button closes the activity with
 * RESULT_OK, the edited page is read back from that same cache. Native graphics mode gives real
 * bitmap sizes and pixel values to check.
 */
package com.nortator.academe.activity.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import com.nortator.academe.R;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.fragment.BaseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModifyActivityTest {

    @Before
    public void setUp() {
        ScanPages.runTasksInPlace();
    }

    private static ModifyActivity open(int operate) {
        // The activity takes its page from the cache, and finish() reads the result from it, so
        // every open starts again from the unedited page.
        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        ModifyActivity activity = Robolectric.buildActivity(ModifyActivity.class,
                ModifyActivity.createIntent(RuntimeEnvironment.getApplication(), operate)).setup().get();
        // Lets the page work started during setup complete before the test touches the views.
        ScanPages.idle();
        return activity;
    }

    private static Bitmap finish(ModifyActivity activity) {
        activity.findViewById(R.id.base_ensure).performClick();
        ScanPages.idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return BitmapCache.getInstance().getBitmap();
    }

    @Test
    public void cropsFiltersAndStretchesTheCachedPage() {
        ModifyActivity activity = open(10);
        activity.findViewById(R.id.base_right).performClick();
        Bitmap cropped = finish(activity);
        // One pixel of tolerance on each side of the 300 by 400 crop.
        assertEquals(300, cropped.getWidth(), 1);
        assertEquals(400, cropped.getHeight(), 1);

        activity = open(20);
        activity.findViewById(R.id.document_bright_black).performClick();
        ScanPages.idle();
        Bitmap filtered = finish(activity);
        // After the bright-black filter, one pixel must come out pure black and another pure
        // white.
        assertEquals(Color.BLACK, filtered.getPixel(190, 125));
        assertEquals(Color.WHITE, filtered.getPixel(200, 150));

        activity = open(30);
        ((SeekBar) activity.findViewById(R.id.image_modify_horizon)).setProgress(200);
        ((SeekBar) activity.findViewById(R.id.image_modify_vertical)).setProgress(0);
        Bitmap stretched = finish(activity);
        // On the 400 by 300 page, progress 200 on the horizontal bar gives 1.5 times the width
        // (600), and progress 0 on the vertical bar gives half the height (150).
        assertEquals(600, stretched.getWidth());
        assertEquals(150, stretched.getHeight());

        // Operate 0 hosts only the plain BaseFragment, no subclass of it.
        assertSame(BaseFragment.class, open(0).getContentFragment().getClass());
    }
}
