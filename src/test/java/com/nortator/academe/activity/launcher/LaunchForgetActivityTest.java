/*
 * Tests the forgotten-password screen against the test server. send() types an address, taps send
 * and drains the main looper. The tests then check the toasts, the two panels and the server's
 * password_resets list. An accepted request swaps the form for a hint panel that echoes the
 * address, and its button finishes with RESULT_OK. Refusals, whether local or from the server,
 * leave the panels and the list as they were.
 */
package com.nortator.academe.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.base.activity.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchForgetActivityTest {
    /**
     * The server's live list: each accepted request adds one entry, so its size counts resets.
     */
    private JSONArray resets;
    private Activity activity;

    @Before
    public void setUp() {
        resets = TestServer.start().data().getJSONArray("password_resets");
        activity = Robolectric.buildActivity(LaunchForgetActivity.class).setup().get();
    }

    private void send(String email) {
        // Clearing toasts first means TestServer.toast() reports only what this send produced.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.base_text)).setText(email);
        activity.findViewById(R.id.base_ensure).performClick();
        // Idling runs the work posted by the click, so local checks and their toasts are done
        // before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sentMailShowsTheHintWhoseLinkReturnsOk() {
        send("reader@academe.example");
        // The answer arrives asynchronously. The hint panel becomes visible only then, with the
        // form panel GONE.
        TestServer.await(() -> activity.findViewById(R.id.base_top).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.base_bottom).getVisibility());
        assertEquals("reader@academe.example", ((TextView) activity.findViewById(R.id.base_summary)).getText().toString());
        assertEquals("reader@academe.example", resets.getJSONObject(0).getString("email"));
        // No dialog stays showing once the answer is handled.
        assertNull(((BaseActivity) activity).getCurrentDialog());

        activity.findViewById(R.id.base_modify).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void formChecksAndTheServersRefusal() {
        send("");
        // Empty input is ignored without even a toast.
        assertNull(TestServer.toast());
        send("reader@academe");
        // An address with no dot in its domain is refused locally with the email error.
        assertEquals(activity.getString(R.string.launcher_login_error_email), TestServer.toast());
        send("nobody@academe.example");
        TestServer.await(() -> TestServer.toast() != null);
        // A well-formed but unknown address reaches the server, and the server's message is
        // toasted as sent.
        assertEquals("No account with this email", TestServer.toast());
        assertEquals(View.GONE, activity.findViewById(R.id.base_top).getVisibility());
        // After the refusal, no reset is recorded.
        assertEquals(0, resets.size());
    }
}
