/*
 * Drives the launcher through its paths. launch() builds it and advances the main looper 1200 ms
 * so the splash step runs. openForm() goes straight to the sign-in form with the LAUNCH extra, and
 * click() taps a view and drains the looper. A first launch shows a four-page guide; a later
 * launch in the same test skips the guide and shows the bottom panel. Signing in by email or by
 * either social option finishes the launcher, opens HomeActivity and leaves the member in
 * MemberManager.
 */
package com.nortator.academe.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.member.MemberManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The second launcher: splash, video guide, sign-in, forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Set by launch() and openForm(); the helpers always act on the latest launcher.
     */
    private Activity activity;

    @Before
    public void setUp() {
        TestServer.start();
    }

    private Activity launch() {
        activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Without this looper advance the splash's delayed step would not run, and the guide or
        // panels would not be shown yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        return activity;
    }

    /** The form at once, as the code's launch extra asks. */
    private void openForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class)
                .putExtra("extra.nortator.Academe.LAUNCH", true);
        // With the extra set, no looper advance is needed; the form is ready after setup.
        activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signInWith(String email, String password) {
        ((EditText) activity.findViewById(R.id.base_title)).setText(email);
        ((EditText) activity.findViewById(R.id.base_summary)).setText(password);
        // Resetting here means toast() returns only this attempt's toast, or null.
        ShadowToast.reset();
        click(R.id.base_ensure);
    }

    private void assertOtherHomeStarted() {
        // Sign-in answers asynchronously, so the test waits for finishing before reading the next
        // started activity.
        TestServer.await(() -> activity.isFinishing());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchOnTheDeviceShowsTheVideoGuideWithItsLink() {
        launch();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.base_pager)).getAdapter().getCount());
        // The guide has four pages, and the first indicator is checked on open.
        assertTrue(((RadioButton) ((RadioGroup) activity.findViewById(R.id.base_tip)).getChildAt(0)).isChecked());

        click(R.id.base_text);
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeWebViewActivity.class.getName(), web.getComponent().getClassName());
        // The guide's link opens HomeWebViewActivity titled "Academe".
        assertEquals("Academe", web.getStringExtra("extra.Academe.Web.TITLE"));

        click(R.id.base_ensure);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_bottom).getVisibility());
        // Leaving the guide shows the bottom panel and hides the top one.
        assertEquals(View.GONE, activity.findViewById(R.id.base_top).getVisibility());

        launch();
        // On the second launch the guide pager is not in the layout at all, and the bottom panel
        // shows directly.
        assertNull(activity.findViewById(R.id.base_pager));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_bottom).getVisibility());
    }

    @Test
    public void signedInMemberGoesToTheOtherHome() {
        TestServer.signIn();
        launch();
        // Already signed in, ensure goes straight to HomeActivity with no form.
        click(R.id.base_ensure);
        assertOtherHomeStarted();
        // Back during the next splash: nothing opens after it
        ActivityController<LauncherActivity> splash = Robolectric.buildActivity(LauncherActivity.class).setup();
        splash.get().onBackPressed();
        // The launcher is destroyed before the looper advances, so the splash's delayed step runs
        // after it is gone. The check below is on that launcher's own shadow.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void signInByEmailSavesTheMember() {
        openForm();
        click(R.id.base_text);
        // base_text on the form reveals the email panel, base_top.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_top).getVisibility());
        signInWith("reader@academe.example", "secret12");
        assertOtherHomeStarted();
        // The nickname comes from the member record the server returned.
        assertEquals("Reader", MemberManager.getInstance().getMember().nickname);
    }

    @Test
    public void signInFormRefusals() {
        openForm();
        signInWith("13800000001", "secret12");
        // A phone-style login is refused as not an email before any request is sent.
        assertEquals(activity.getString(R.string.launcher_login_error_email), TestServer.toast());
        signInWith("reader@academe.example", "12345");
        // A five-character password is refused locally.
        assertEquals(activity.getString(R.string.launcher_login_error_word), TestServer.toast());
        signInWith("reader@academe.example", "wrong-password");
        TestServer.await(() -> TestServer.toast() != null);
        // A wrong password reaches the server; the toast is the server's message, and the member
        // stays signed out.
        assertEquals("Wrong password", TestServer.toast());
        assertFalse(MemberManager.getInstance().isLoggedIn());
    }

    @Test
    public void signInWithWeChatOrQQ() {
        openForm();
        // base_left signs in through WeChat. Each platform's member gets a nickname prefixed with
        // its platform name.
        click(R.id.base_left);
        assertOtherHomeStarted();
        assertEquals("WEIXIN reader", MemberManager.getInstance().getMember().nickname);
        // The first launcher has finished, so a fresh form is opened for the QQ option on
        // base_right.
        openForm();
        click(R.id.base_right);
        assertOtherHomeStarted();
        assertEquals("QQ reader", MemberManager.getInstance().getMember().nickname);
    }

    @Test
    public void forgotPasswordOpensTheFormWhoseOkSwitchesThePanels() {
        openForm();
        click(R.id.base_text);
        click(R.id.base_modify);
        ShadowActivity.IntentForResult forgot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LaunchForgetActivity.class.getName(), forgot.intent.getComponent().getClassName());
        // base_modify opens LaunchForgetActivity for a result with request code 10. Feeding back
        // RESULT_OK switches the launcher to its bottom panel.
        assertEquals(10, forgot.requestCode);
        shadowOf(activity).receiveResult(forgot.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.base_top).getVisibility());
    }
}
