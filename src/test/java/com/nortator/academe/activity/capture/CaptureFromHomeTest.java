/*
 * Drives HomeActivity under Robolectric through the two ways into page capture: the capture tab,
 * whose captured pages go through CaptureCommitActivity and end as an upload on the stub
 * ApiServer, and documents handed in by other apps through send or view intents. setUp starts the
 * stub server, signs in and grants storage access before any screen exists. open builds a home
 * screen from an intent, and tearDown destroys it, so each test only sees the screen it opened.
 * Robolectric only records the intents that screens start, so the tests pass each result back by
 * hand with receiveResult.
 */
package com.nortator.academe.activity.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.achievement.GuideDocPreviewDialog;
import com.nortator.academe.achievement.ModelTypeDialog;
import com.nortator.academe.activity.ScanPages;
import com.nortator.academe.activity.homepage.HomeActivity;
import com.nortator.academe.activity.homepage.HomeFragment;
import com.nortator.base.util.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubserver.ApiServer;

/** The ways into the capture from the home screen, and the hand-over of the reviewed pages to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureFromHomeTest {
    /**
     * Started afresh for every test; data() holds what the app sent to it, here the "uploads"
     * array.
     */
    private ApiServer server;
    /**
     * Null until open runs; tearDown uses it to take the home screen through pause, stop and
     * destroy.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.signIn();
        ScanPages.runTasksInPlace();
        // Storage is granted up front, so the camera is the only permission left for the capture
        // tab to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Closing the home screen keeps its views and requests out of later tests. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private void open(Intent intent) {
        // Destroys any earlier home screen first, since openWith calls this three times in one
        // test.
        tearDown();
        // Makes the intent explicit; openWith has already checked that the implicit form resolves
        // here.
        intent.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        home = controller.get();
    }

    /** Another app's "Open with" or "Share": the implicit intent resolves to the home screen, which opens with it. */
    private void openWith(Intent intent) {
        // Queries the manifest's filters, so this fails if another activity or no activity accepts
        // the intent.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(1, found.size());
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);
        open(intent);
    }

    @Test
    public void captureTabAsksForTheCameraAndHandsTheCapturedPagesOnToTheServer() {
        open(new Intent());
        HomeFragment fragment = (HomeFragment) home.getContentFragment();
        // the page names the upload models the batch review offers
        fragment.getJsBridge().onJsMessage("{message:'speedy_capture_type',models:[{mod_title:'Paper',upload_path:'paper'}]}");
        // Runs whatever the message queued on the main thread before the tab is tapped.
        shadowOf(Looper.getMainLooper()).idle();

        // refused, the camera is asked for again on the next tap and nothing opens
        home.findViewById(R.id.foundation_tab_capture).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // The only started activity is the system permission request; the null next proves the
        // capture screen did not open.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // the first capture shows the preview guide; closing it opens the capture, later taps open it at once
        home.findViewById(R.id.foundation_tab_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first tap with the camera granted shows the guide dialog, not the capture screen.
        assertNull(shadowOf(home).getNextStartedActivity());
        ((GuideDocPreviewDialog) fragment.findDialog()).getView().findViewById(R.id.dialog_submit).performClick();
        assertEquals(CaptureFrameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The guide has been closed once, so this tap starts the capture screen directly.
        home.findViewById(R.id.foundation_tab_capture).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureFrameActivity.class.getName(), capture.getComponent().getClassName());
        // The capture screen is started with mode 20 in this extra.
        assertEquals(20, capture.getIntExtra("extra.nortator.Academe.Document.MODE", -1));

        // Two page files, returned the way the capture screen returns them: a JSON array of paths
        // under the PATH extra.
        String[] pages = {CaptureCommitActivityTest.page("a"), CaptureCommitActivityTest.page("b")};
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(Arrays.asList(pages))));
        Intent review = shadowOf(home).getNextStartedActivity();
        // The review is built from the exact intent home started, so it sees the pages home passed
        // on.
        CaptureCommitActivity commit = Robolectric.buildActivity(CaptureCommitActivity.class, review).setup().get();
        commit.findViewById(R.id.base_ensure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView models = (ListView) ((ModelTypeDialog) commit.getCurrentDialog()).getView().findViewById(R.id.dialog_content);
        // Position 0 is the only model the bridge message offered, "Paper" with upload path
        // "paper".
        models.performItemClick(null, 0, 0);

        // The review's own result code and intent go back to home, which sends the upload.
        shadowOf(home).receiveResult(review, shadowOf(commit).getResultCode(), shadowOf(commit).getResultIntent());
        // The upload is asynchronous; await polls until the stub server has recorded one.
        TestServer.await(() -> !server.data().getJSONArray("uploads").isEmpty());
        JSONObject upload = server.data().getJSONArray("uploads").getJSONObject(0);
        assertEquals("paper", upload.getString("upload_path"));
        assertEquals(1, upload.getIntValue("member_id"));
        assertEquals(2, upload.getJSONArray("pages").size());
        // After the upload the web view loads the server's upload page and the title shows the
        // chosen model's mod_title.
        TestServer.await(() -> (server.base() + "/mobile/#/upload").equals(
                shadowOf((WebView) home.findViewById(R.id.foundation_web_view)).getLastLoadedUrl()));
        assertEquals("Paper", ((TextView) home.findViewById(R.id.foundation_web_title)).getText().toString());
        // The temporary capture preference is cleared once the pages have been handed over.
        assertEquals("", PreferenceHelper.getInstance().getUtilsStringOrEmpty("speedy_capture_temporary"));
    }

    @Test
    public void aDocumentSharedOrOpenedGoesToTheBatchReviewUnlessItIsTheAppsOwn() throws IOException {
        File pdf = CaptureCommitActivityTest.pdf("shared.pdf", null, 1);
        openWith(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf)));
        Intent review = shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureCommitActivity.class.getName(), review.getComponent().getClassName());
        // This extra carries the document's canonical path as a string here, not a mode number.
        assertEquals(pdf.getCanonicalPath(), review.getStringExtra("extra.nortator.Academe.Document.MODE"));
        // recreated (rotation), home does not open the same document again
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        openWith(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf"));
        assertEquals(pdf.getCanonicalPath(), shadowOf(home).getNextStartedActivity().getStringExtra("extra.nortator.Academe.Document.MODE"));

        // The same file moved into the app's own files directory is refused: no review starts and
        // a toast explains why.
        File own = new File(RuntimeEnvironment.getApplication().getFilesDir(), "own.pdf");
        pdf.renameTo(own);
        openWith(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(own), "application/pdf"));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.parsing_document_open_file_error),
                TestServer.toast());
    }
}
