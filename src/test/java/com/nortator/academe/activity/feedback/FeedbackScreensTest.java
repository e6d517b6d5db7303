/*
 * Submits feedback through three feedback screens against a local API server and reads the created
 * users and tickets back from that server's data. The help-desk address in the kf5 SDK's
 * preferences is pointed at the server. submit fills the content and email fields and presses the
 * submit view, and each test then waits through TestServer.await for tickets, toasts or the
 * finishing state. The tests cover the ticket's title and body layout, reuse of an existing
 * help-desk user, an unreachable help desk, input checks and a missing network.
 */
package com.nortator.academe.activity.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kf5.sdk.system.utils.SPUtils;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.activity.launcher.QuestionFeedbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackScreensTest {
    private ApiServer server;
    /**
     * The tests poll this array's size, so it is taken once in setUp and expected to show tickets
     * as they arrive.
     */
    private JSONArray tickets;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.signIn();
        // SPUtils is initialised before any save, and the help address points at the server's /kf5
        // path so user and ticket calls reach it.
        SPUtils.init(RuntimeEnvironment.getApplication());
        SPUtils.saveHelpAddress(server.base() + "/kf5");
        tickets = server.data().getJSONObject("kf5").getJSONArray("tickets");
    }

    @Test
    public void drawerFeedbackMakesTheUserAndSendsTheTicket() {
        Activity activity = submit(QuestionFeedbackActivity.class, "The scan is blurred", "reader@academe.example");
        TestServer.await(() -> activity.isFinishing());
        JSONObject ticket = tickets.getJSONObject(0);
        assertEquals("Feedback from Reader", ticket.getString("title"));
        String content = ticket.getString("content");
        // The body starts with the typed content, then three break tags, then the system details.
        // The message argument prints the whole body if a check fails.
        assertTrue(content, content.startsWith("The scan is blurred<br/><br/><br/>system_version："));
        assertTrue(content, content.contains("<br/>member info：") && content.contains("\"nickname\":\"Reader\""));
        // The last toast reports success, and the email address is kept as the SDK user name.
        assertEquals(activity.getString(R.string.kf5_create_ticket_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("reader@academe.example", SPUtils.getUserName());
    }

    @Test
    public void routineFeedbackLogsAnExistingUserIn() {
        submit(com.nortator.academe.activity.routine.QuestionFeedbackActivity.class, "First", "reader@academe.example");
        TestServer.await(() -> tickets.size() == 1);
        // Clearing the saved user token makes the second submit sign in again with the same email.
        // The users count of 1 then shows that no second user was created.
        SPUtils.saveUserToken("");

        submit(com.nortator.academe.activity.routine.QuestionFeedbackActivity.class, "Second", "reader@academe.example");
        TestServer.await(() -> tickets.size() == 2);
        assertEquals(1, server.data().getJSONObject("kf5").getJSONArray("users").size());
        assertTrue(tickets.getJSONObject(1).getString("content").startsWith("Second<br/><br/><br/>"));
    }

    @Test
    public void olderFeedbackScreenSendsPlainTextLines() {
        submit(FeedbackActivity.class, "Crash on save", "reader@academe.example");
        TestServer.await(() -> tickets.size() == 1);
        assertEquals("Feedback from Reader", tickets.getJSONObject(0).getString("title"));
        // The older screen joins the same parts with newline characters instead of break tags.
        assertTrue(tickets.getJSONObject(0).getString("content").startsWith("Crash on save\n\n\nsystem_version："));
    }

    @Test
    public void olderFeedbackScreenReportsAHelpDeskItCannotReach() {
        // An unknown path on the same server makes the help-desk calls fail, and the screen
        // reports a server failure.
        SPUtils.saveHelpAddress(server.base() + "/missing");
        Activity activity = submit(FeedbackActivity.class, "Crash on save", "reader@academe.example");
        TestServer.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.network_server_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankContentHidesSubmitAndABadEmailIsRefused() {
        Activity activity = Robolectric.buildActivity(QuestionFeedbackActivity.class).setup().get();
        View submit = activity.findViewById(R.id.kf5_right_text_view);
        // Submit stays hidden while the content is empty, and also while it holds only spaces.
        assertEquals(View.INVISIBLE, submit.getVisibility());
        ((EditText) activity.findViewById(R.id.kf5_feed_back_content_et)).setText("   ");
        assertEquals(View.INVISIBLE, submit.getVisibility());

        // An empty address and an address without an at sign both get the same refusal toast, and
        // neither creates a ticket.
        for (String email : new String[]{"", "reader.academe.example"}) {
            ShadowToast.reset();
            submit(QuestionFeedbackActivity.class, "Hello", email);
            TestServer.await(() -> ShadowToast.getLatestToast() != null);
            assertEquals("A valid email is needed", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(0, tickets.size());
    }

    @Test
    public void noNetworkSendsNothing() throws Exception {
        submit(QuestionFeedbackActivity.class, "First", "reader@academe.example");
        TestServer.await(() -> tickets.size() == 1);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the toast is already shown when submit returns, so it is read
        // without waiting.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        Activity activity = submit(QuestionFeedbackActivity.class, "Offline", "reader@academe.example");
        assertEquals(activity.getString(R.string.kf5_no_internet), ShadowToast.getTextOfLatestToast());
        // The sleep and the empty await give any request time to land before the count is checked.
        // The count stays at the single earlier ticket.
        Thread.sleep(300);
        TestServer.await(() -> true);
        assertEquals(1, tickets.size());
    }

    /**
     * Builds a fresh screen on each call, so screens from earlier calls in the same test stay
     * alive. All three screens use the same content, email and submit view ids.
     */
    private static Activity submit(Class<? extends Activity> screen, String content, String email) {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        ((EditText) activity.findViewById(R.id.kf5_feed_back_content_et)).setText(content);
        ((EditText) activity.findViewById(R.id.base_text)).setText(email);
        activity.findViewById(R.id.kf5_right_text_view).performClick();
        return activity;
    }
}
