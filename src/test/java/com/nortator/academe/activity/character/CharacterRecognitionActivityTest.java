/*
 * Runs CharacterRecognitionActivity end to end on a page drawn in the test. recognise renders the
 * given lines as black text on white, saves them as a PNG and answers the activity's gallery
 * request with that file. It then waits until the status text no longer shows the recognising
 * message, and the tests read the fields the activity filled in. One page has a title, authors, an
 * affiliation with a postcode and a keyword line; the other has no text at all.
 */
package com.nortator.academe.activity.character;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.academe.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharacterRecognitionActivityTest {

    @Test
    public void recognisesTitleAuthorsAffiliationAndKeywordsOfAPage() throws Exception {
        Activity activity = recognise("图像识别方法研究", "张伟，李明", "（北京大学计算机系，北京100871）", "关键词：图像；识别");
        assertEquals("图像识别方法研究", text(activity, R.id.paper_title));
        // The comma between the two authors comes back as a space.
        assertEquals("张伟 李明", text(activity, R.id.paper_author));
        // The actual text is the failure message, so a failed match shows what was recognised.
        assertTrue(text(activity, R.id.paper_company), text(activity, R.id.paper_company).contains("北京大学计算机系"));
        assertTrue(text(activity, R.id.paper_company).contains("100871"));
        assertTrue(text(activity, R.id.paper_keyword), text(activity, R.id.paper_keyword).startsWith("关键词"));
        assertEquals(activity.getString(R.string.character_done), text(activity, R.id.base_text));
    }

    @Test
    public void saysSoWhenNothingIsRecognised() throws Exception {
        Activity activity = recognise();
        assertEquals(activity.getString(R.string.character_nothing), text(activity, R.id.base_text));
        assertEquals("", text(activity, R.id.paper_title));
    }

    /** Draws the lines on a white page, picks it as ChooseImageActivity returns it, and waits for the fields. */
    private static Activity recognise(String... lines) throws Exception {
        Bitmap page = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < lines.length; i++) {
            // The first line is drawn at 64 px against 34 for the rest, so it is the widest per
            // character, as a title is.
            paint.setTextSize(i == 0 ? 64 : 34);
            // Baselines start at y 120 and are 100 px apart, so the fourth line sits at 420,
            // within the 800 px page.
            canvas.drawText(lines[i], 60, 120 + 100 * i, paint);
        }
        File file = File.createTempFile("page", ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        Activity activity = Robolectric.buildActivity(CharacterRecognitionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // On start the activity asks ChooseImageActivity for an image; the test answers that
        // request instead of running the picker.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.nortator.academe.activity.capture.ChooseImageActivity", pick.getComponent().getClassName());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra.nortator.Academe.PATH", file.getPath()));
        TextView status = activity.findViewById(R.id.base_text);
        // Waits for either result: the done message or the nothing-found message.
        TestServer.await(() -> !activity.getString(R.string.character_recognizing).equals(status.getText().toString()));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
