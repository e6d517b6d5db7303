/*
 * Drives the batch review screen from the two intents it accepts: a document path under the
 * Document.MODE extra, whose PDF pages become PNG files, or a JSON array of page paths under PATH.
 * Helpers write test PDFs and PNG pages, open the activity with AsyncTasks run in place, and read
 * the adapter's page list by reflection. Tests then click grid cells and dialog buttons, and feed
 * back results from the capture, straighten and editor screens. They check the page list, toasts,
 * whether the activity finishes, and the result and preference it leaves.
 */
package com.nortator.academe.activity.capture;

import static com.nortator.academe.activity.ScanPages.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.achievement.DefaultPromptDialog;
import com.nortator.academe.achievement.GalleryDialog;
import com.nortator.academe.achievement.ModelTypeDialog;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.activity.document.DocumentActivity;
import com.nortator.academe.activity.rectify.RectifyImageActivity;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/** Batch review, opened with the extras the home screen sends: a document path, or the captured pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureCommitActivityTest {
    /**
     * Replaced by every open() call, so a test that opens the screen more than once always asserts
     * on the latest instance.
     */
    private CaptureCommitActivity activity;

    @Before
    public void setUp() {
        // Runs before each test, so the activity's background work finishes inside the triggering
        // call; open() and the tests then idle to deliver its posted results.
        ScanPages.runTasksInPlace();
    }

    /** A PDF of 200 x 300 pt pages, each with a black square further right on each page. */
    static File pdf(String name, String password, int pages) throws IOException {
        PDDocument document = new PDDocument();
        for (int i = 0; i < pages; i++) {
            PDPage page = new PDPage(new PDRectangle(200, 300));
            document.addPage(page);
            PDPageContentStream content = new PDPageContentStream(document, page);
            content.setNonStrokingColor(0f, 0f, 0f);
            content.addRect(20 + 60 * i, 200, 40, 40);
            content.fill();
            content.close();
        }
        if (password != null) {
            // The owner password is "owner-" plus the given one; the given one is the user
            // password, which the import prompt must be given to open the file.
            document.protect(new StandardProtectionPolicy("owner-" + password, password, new AccessPermission()));
        }
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        // save() does not create missing folders, so the Downloads directory is made first.
        file.getParentFile().mkdirs();
        document.save(file);
        document.close();
        return file;
    }

    /**
     * Puts the name just before ".png" in a timestamped path, so pages made in quick succession
     * get different files even if their timestamps match.
     */
    static String page(String name) {
        String path = StoragePaths.createTimestampPath("png") .replace(".png", name + ".png");
        BitmapUtils.saveBitmap(ScanPages.skewedPage(), path);
        return path;
    }

    /**
     * idle() after setup delivers what the start-up work posted to the main looper, such as
     * imported pages or a password prompt.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(CaptureCommitActivity.class, intent).setup().get();
        idle();
    }

    /**
     * The adapter's getPaths is called by reflection, and its result is sent through JSON and
     * back, so any list type it returns compares equal to an Arrays.asList of strings.
     */
    private List<String> pages() {
        return JSON.parseArray(JSON.toJSONString(ReflectionHelpers.callInstanceMethod(
                ((RecyclerView) activity.findViewById(R.id.base_recycle)).getAdapter(), "getPaths")), String.class);
    }

    /**
     * Without measure and layout the RecyclerView has no child views, and
     * findViewHolderForAdapterPosition would return null; the 600 x 1200 area lays out the cells
     * these tests click.
     */
    private void clickCell(int position) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.base_recycle);
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 1200);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void importsEachPdfPageAsAnImage() throws IOException {
        File file = pdf("Thesis.pdf", null, 2);
        open(new Intent().putExtra("extra.nortator.Academe.Document.MODE", file.getPath()));
        List<String> pages = pages();
        // The import names both the folder and the pages after the lower-cased file name without
        // extension, counting from 1: "Thesis.pdf" gives temporary/thesis with thesis(1).png and
        // thesis(2).png.
        assertEquals(Arrays.asList(StoragePaths.getDirectory("temporary/thesis") + "thesis(1).png",
                StoragePaths.getDirectory("temporary/thesis") + "thesis(2).png"), pages);
        Bitmap second = BitmapFactory.decodeFile(pages.get(1));
        // A 200 x 300 pt page renders to 200 x 300 px, one pixel per point.
        assertEquals(200, second.getWidth());
        assertEquals(300, second.getHeight());
        // the square of page 2 sits 80..120 pt from the left, 60..100 pt from the top
        assertEquals(Color.BLACK, second.getPixel(100, 80));
        // x = 40 is where page 1 had its square; white here shows that page 2 was drawn on its
        // own.
        assertEquals(Color.WHITE, second.getPixel(40, 80));
        // Two pages give three cells; the extra last cell is the add cell that addsARetakenPage...
        // clicks at position 2.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.base_recycle)).getAdapter().getItemCount());
        // An unprotected file opens without any dialog.
        assertEquals(null, activity.getCurrentDialog());
    }

    @Test
    public void lockedPdfAsksForThePasswordAndAWrongOneOrAnUnreadableFileEndsTheImport() throws IOException {
        File file = pdf("locked.pdf", "s3cret", 1);
        open(new Intent().putExtra("extra.nortator.Academe.Document.MODE", file.getPath()));
        // An encrypted file stops at a password prompt before any page is imported.
        DefaultPromptDialog prompt = (DefaultPromptDialog) activity.getCurrentDialog();
        ((EditText) prompt.getView().findViewById(R.id.dialog_select)).setText("guess");
        prompt.getView().findViewById(R.id.dialog_right).performClick();
        idle();
        assertEquals(activity.getString(R.string.parsing_document_password_error), TestServer.toast());
        // A wrong password toasts an error and ends the activity instead of asking again.
        assertTrue(activity.isFinishing());

        // A new activity is built for the second attempt, since the first is finishing.
        open(new Intent().putExtra("extra.nortator.Academe.Document.MODE", file.getPath()));
        prompt = (DefaultPromptDialog) activity.getCurrentDialog();
        ((EditText) prompt.getView().findViewById(R.id.dialog_select)).setText("s3cret");
        prompt.getView().findViewById(R.id.dialog_right).performClick();
        idle();
        assertEquals(1, pages().size());
        assertFalse(activity.isFinishing());

        // The name ends in ".pdf", but the content is plain text, so opening fails before any
        // prompt, with a different error from the password one.
        File text = new File(file.getParentFile(), "notes.pdf");
        FileOutputStream out = new FileOutputStream(text);
        out.write("not a document".getBytes());
        out.close();
        open(new Intent().putExtra("extra.nortator.Academe.Document.MODE", text.getPath()));
        assertEquals(activity.getString(R.string.parsing_document_open_file_error), TestServer.toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addsARetakenPageEditsOneAndDeletesOne() {
        String first = page("a");
        String second = page("b");
        // Under PATH the pages arrive as one JSON array string, in display order.
        open(new Intent().putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(Arrays.asList(first, second))));

        // the add cell opens the capture in retake mode; an A6 page goes on to be straightened at its scale
        clickCell(2);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureFrameActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(10, capture.getIntExtra("extra.nortator.Academe.Document.MODE", -1));
        // The capture answers with mode 0, scale 0.5 and an EDGE of the JSON literal null, meaning
        // no detected outline.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent()
                .putExtra("extra.nortator.Academe.Document.MODE", 0)
                .putExtra("extra.nortator.Academe.Document.SCALE", 0.5f)
                .putExtra("extra.nortator.Academe.Document.EDGE", "null"));
        Intent rectify = shadowOf(activity).getNextStartedActivity();
        assertEquals(RectifyImageActivity.class.getName(), rectify.getComponent().getClassName());
        assertEquals(0.5f, rectify.getFloatExtra("extra.nortator.Academe.Document.SCALE", 0), 0.001);
        shadowOf(activity).receiveResult(rectify, Activity.RESULT_OK, new Intent().putExtra("extra.nortator.Academe.PATH", "/pages/new.png"));
        // The straightened page is appended after the existing ones.
        assertEquals(Arrays.asList(first, second, "/pages/new.png"), pages());

        // a page opens in the gallery; edit goes to the editor and replaces it, delete removes it
        clickCell(0);
        GalleryDialog gallery = (GalleryDialog) activity.getCurrentDialog();
        // In the gallery, dialog_right edits and dialog_left deletes.
        gallery.getView().findViewById(R.id.dialog_right).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), editor.getComponent().getClassName());
        shadowOf(activity).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("extra.nortator.Academe.PATH", "/pages/edited.png"));
        // The edited path replaces position 0 in place; the list keeps its length of 3.
        assertEquals("/pages/edited.png", pages().get(0));
        gallery.getView().findViewById(R.id.dialog_left).performClick();
        idle();
        // Delete acts on the page the gallery still shows, the edited one at position 0, leaving
        // the other two in order.
        assertEquals(Arrays.asList(second, "/pages/new.png"), pages());
    }

    @Test
    public void leavingWithPagesAsksFirst() {
        open(new Intent().putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(Arrays.asList(page("a"), page("b")))));
        // With pages pending, back only asks; the activity keeps running.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        android.app.Dialog ask = activity.getCurrentDialog().getDialog();
        // The confirm title is formatted with the page count, here 2.
        assertEquals(String.format(activity.getString(R.string.speedy_capture_leave_confirm), 2),
                ((TextView) ask.findViewById(R.id.dialog_title)).getText().toString());
        // dialog_right confirms leaving.
        ask.findViewById(R.id.dialog_right).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ensureOffersTheConfiguredModelsAndReturnsTheChoice() {
        String first = page("a");
        open(new Intent().putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(Arrays.asList(first))));
        activity.findViewById(R.id.base_ensure).performClick();
        idle();
        // With no "speedy_capture_type" preference, ensure shows the upload error toast and offers
        // no models.
        assertEquals(activity.getString(R.string.speedy_capture_upload_error), TestServer.toast());

        PreferenceHelper.getInstance().putUtilsString("speedy_capture_type",
                "{\"models\":[{\"mod_title\":\"Paper\",\"upload_path\":\"paper\"},{\"mod_title\":\"Notes\",\"upload_path\":\"notes\"}]}");
        activity.findViewById(R.id.base_ensure).performClick();
        idle();
        ModelTypeDialog models = (ModelTypeDialog) activity.getCurrentDialog();
        ListView list = (ListView) models.getView().findViewById(R.id.dialog_content);
        // Position 1 picks the second model, "Notes".
        list.performItemClick(null, 1, 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The chosen title comes back under the MODE extra and its upload path under PATH.
        assertEquals("Notes", result.getStringExtra("extra.nortator.Academe.Document.MODE"));
        assertEquals("notes", result.getStringExtra("extra.nortator.Academe.PATH"));
        // The current pages are also stored as a JSON array under "speedy_capture_temporary".
        assertEquals(JSON.toJSONString(Arrays.asList(first)), PreferenceHelper.getInstance().getUtilsStringOrEmpty("speedy_capture_temporary"));
    }
}
