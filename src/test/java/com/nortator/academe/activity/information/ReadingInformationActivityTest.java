/*
 * Drives the article-reading screen under Robolectric against the test server. setUp starts the
 * server, signs in and takes the first post from the server's data. open() serializes that post
 * into the PATH extra and builds a resumed activity. The tests then read the bound views, tap the
 * vote button and the share options, and decode what the activity hands back on back press. The
 * item object is held by reference from the server's data, so votes the server records show up in
 * it without another request.
 */
package com.nortator.academe.activity.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.member.homepage.HomePageInformation;
import com.nortator.base.activity.BaseActivity;
import com.umeng.socialize.UMShareAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import stubserver.ApiServer;

/** The article screen opened as the home index opens it: request 500, the item as JSON in the PATH extra. */
@RunWith(RobolectricTestRunner.class)
public class ReadingInformationActivityTest {
    /**
     * The same key carries the item in on open() and back out in the result intent. The result
     * test decodes that extra with this key.
     */
    private static final String PATH = "extra.nortator.Academe.PATH";
    private ApiServer server;
    private JSONObject item;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.signIn();
        // The server's own record, not a copy, so the assertions on upvote_count and voters see
        // the server's changes after the activity's requests.
        item = server.data().getJSONArray("posts").getJSONObject(0);
    }

    private ReadingInformationActivity open() {
        // The post goes through HomePageInformation first, so the extra holds exactly the JSON
        // shape that class produces and the activity later parses back.
        String json = JSON.toJSONString(item.toJavaObject(HomePageInformation.class));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadingInformationActivity.class).putExtra(PATH, json);
        // setup() runs create, start and resume, so the views are bound and the article URL has
        // been handed to the web view before any assertion.
        return Robolectric.buildActivity(ReadingInformationActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAuthorTheReasonAndLoadsTheArticle() {
        ReadingInformationActivity activity = open();
        assertEquals("Recommended article", text(activity, R.id.base_title));
        assertEquals("Lin Wei", text(activity, R.id.app_top));
        assertEquals("Associate professor， Zhejiang University", text(activity, R.id.app_bottom));
        assertEquals("Why it is recommended: A clear method for new students", text(activity, R.id.app_title));
        // The vote count label starts at the post's 12 upvotes, the number the vote test counts up
        // from and back to.
        assertEquals("12", text(activity, R.id.base_text));
        // The link is loaded during setup; no tap is needed to load the article.
        assertEquals("http://articles.example/read-a-paper", shadowOf(activity.getWebView()).getLastLoadedUrl());

        // Tapping the summary starts RecommendationActivity. Backing out of a screen where nothing
        // was voted answers RESULT_CANCELED, unlike the voting test, which gets RESULT_OK.
        activity.findViewById(R.id.base_summary).performClick();
        assertEquals(RecommendationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void votesCancelsIgnoresATapWithin500msAndReturnsTheItem() throws InterruptedException {
        ReadingInformationActivity activity = open();
        TextView vote = activity.findViewById(R.id.base_text);
        vote.performClick();
        // The vote goes out as a request, so the test polls until the button turns selected rather
        // than checking right after the click.
        TestServer.await(vote::isSelected);
        assertEquals("13", vote.getText().toString());
        // The server's record moved from 12 to 13, which shows the request reached the server and
        // did not only change the label.
        assertEquals(13, item.getIntValue("upvote_count"));

        // Waits past the 500 ms window so the next tap counts as a fresh one and is not ignored.
        Thread.sleep(510);
        // Requests go one at a time, so a tap let through would vote after the cancel. The button
        // is unselected as the cancel's answer will leave it: that answer may take over 500 ms.
        OkHttpFinal.getInstance().getOkHttpClient().dispatcher().setMaxRequestsPerHost(1);
        vote.performClick();
        vote.setSelected(false);
        // This tap falls well inside 500 ms of the cancel. Because the button now reads
        // unselected, letting it through would send a new vote.
        vote.performClick();
        TestServer.await(() -> "12".contentEquals(vote.getText()));
        // After the count is back at 12, this short pause and the second await give any request
        // queued behind the cancel time to finish. A late vote would then show in the checks
        // below.
        Thread.sleep(100);
        TestServer.await(() -> true);
        assertFalse(vote.isSelected());
        assertEquals("12", vote.getText().toString());
        // An empty voters list means the server holds no vote from this member after the cancel.
        assertTrue(item.getJSONArray("voters").isEmpty());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Having voted, back press answers RESULT_OK with the item rewritten: the count is back to
        // 12 and vote_type is 0 after the cancel. The other fields, such as read_count and the
        // post id, travel back too.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        HomePageInformation back = JSON.parseObject(shadowOf(activity).getResultIntent().getStringExtra(PATH), HomePageInformation.class);
        assertEquals(12, back.upvote_count);
        assertEquals(0, (int) back.vote_type);
        assertEquals(340, back.read_count);
        assertEquals("101", back.post.id);
    }

    @Test
    public void sharesToAPlatformOrThroughTheSystemChooser() {
        ReadingInformationActivity activity = open();
        // With the platform app reported as missing, the WeChat option shows the install toast and
        // does not share. The flag is restored before the next share in this test.
        UMShareAPI.setInstalled(false);
        share(activity, R.id.share_dialog_wechat);
        assertEquals(activity.getString(R.string.umeng_socialize_install_app), ShadowToast.getTextOfLatestToast());
        UMShareAPI.setInstalled(true);

        share(activity, R.id.share_dialog_more);
        // The "more" option starts a system chooser. Its EXTRA_INTENT holds the post title as the
        // subject and the post's short link as the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("How to read a paper", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://articles.example/r/101", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the share dialog through the first entry in the option list, taps the given platform,
     * then waits until the dialog is gone. The next call therefore starts with no dialog open.
     */
    private static void share(BaseActivity activity, int platform) {
        RecyclerView options = activity.findViewById(R.id.base_recycle);
        // Under Robolectric a RecyclerView creates no item views until it is measured and laid
        // out. This fixed 400x100 layout makes getChildAt(0) return the first option rather than
        // null.
        options.measure(0, 0);
        options.layout(0, 0, 400, 100);
        options.getChildAt(0).performClick();
        // Waits for both the dialog and its view, since calling findViewById on a dialog whose
        // view is not yet built would fail.
        TestServer.await(() -> activity.getCurrentDialog() != null && activity.getCurrentDialog().getView() != null);
        activity.getCurrentDialog().getView().findViewById(platform).performClick();
        TestServer.await(() -> activity.getCurrentDialog() == null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
