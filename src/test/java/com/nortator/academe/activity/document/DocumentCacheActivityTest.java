/*
 * Runs the document-cache screen end to end under Robolectric. A skewed page goes into the shared
 * bitmap cache, the screen is built, pending work is drained, and the finish button is pressed.
 * The test then checks four results: the screen closes with RESULT_OK, the result carries the
 * finish flag, the returned path points at a file that exists, and the image was inserted into the
 * external image collection through the content resolver.
 */
package com.nortator.academe.activity.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.nortator.academe.R;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.network.BitmapCache;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentCacheActivityTest {

    @Test
    public void savesThePageToTheGalleryAndReturnsItsPathWithFinish() {
        ScanPages.runTasksInPlace();
        // The screen reads its page from the bitmap cache, so the cache is filled before the
        // activity is built.
        BitmapCache.getInstance().setBitmap(ScanPages.skewedPage());
        DocumentCacheActivity activity = Robolectric.buildActivity(DocumentCacheActivity.class).setup().get();
        // Work is drained after setup and again after the click, because the save runs after the
        // click and the result is read only once it has finished.
        ScanPages.idle();
        activity.findViewById(R.id.document_finish).performClick();
        ScanPages.idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("extra.nortator.Academe.FINISH", false));
        String path = result.getStringExtra("extra.nortator.Academe.PATH");
        assertTrue(new File(path).exists());
        // get(0) expects the gallery save to be the first insert this application's resolver
        // records in the test.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(RuntimeEnvironment.getApplication()
                .getContentResolver()).getInsertStatements().get(0).getUri());
    }
}
