package com.nortator.academe.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.activity.WebViewFragment;
import com.nortator.base.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubserver.ApiServer;

/** Issue 2's job 4: the sign-in form's "forgot password" opens the reset page in the web view. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void forgotPasswordLoadsTheResetPageAndItsLoginMessageCloses() {
        ApiServer server = TestServer.start();
        PreferenceHelper.getInstance().putLocalString("preference_application_version", "1.0");
        LauncherFrameActivity launcher = Robolectric.buildActivity(LauncherFrameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        launcher.findViewById(R.id.login_way_email).performClick();
        launcher.findViewById(R.id.login_email_forget).performClick();
        Intent intent = shadowOf(launcher).getNextStartedActivityForResult().intent;

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        WebView web = forget.findViewById(R.id.base_display);
        assertEquals(server.base() + "/mobile/user/forget_password", shadowOf(web).getLastLoadedUrl());
        assertEquals("Forgot password", ((TextView) forget.findViewById(R.id.base_title)).getText().toString());

        ((WebViewFragment) forget.getContentFragment()).getJsBridge().onJsMessage("{\"message\":\"login\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forget.isFinishing());
    }
}
