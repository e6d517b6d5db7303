/*
 * Drives the launcher under Robolectric with a paused main looper: each step clicks or
 * long-presses, then idles or advances the looper so posted and delayed work runs, and network
 * answers are awaited with TestServer.await. setUp resets the server's data and ApiConfig before
 * every test. The stored application version decides whether the splash shows guide pages or the
 * sign-in form, and tests read started activities from the shadow's queue and toasts through
 * TestServer.toast.
 */
package com.nortator.academe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.nortator.academe.activity.WebViewFragment;
import com.nortator.academe.activity.homepage.HomeActivity;
import com.nortator.academe.activity.launcher.ForgetPasswordActivity;
import com.nortator.academe.activity.launcher.LauncherFrameActivity;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.ApiConfig;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ApiServer;

/** The launcher from its intent through the splash: guides, sign-in, forgotten password and the debug server switch, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LauncherFrameActivityTest {
    private ApiServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        // The debug test's long press turns logging on for the whole process, so it is turned off
        // again to keep later tests from logging.
        LogUtils.setEnabled(false);
    }

    /** Opens the app as Android does, from the manifest's launcher intent, and lets the splash run. */
    private Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        try {
            // Building whatever class the launch intent names, rather than a fixed one, checks the
            // manifest's launcher entry as well.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // Advancing 1200 ms of looper time lets the splash's delayed steps run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        return activity;
    }

    /** A returning install: the splash leads straight to home or the sign-in form. */
    private Activity launchInstalled() {
        // A stored 1.0, the version a first start saves, means no guide pages are shown.
        PreferenceHelper.getInstance().putLocalString("preference_application_version", "1.0");
        return launch();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted before the test checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signInWith(String account, String password) {
        click(R.id.login_way_email);
        ((EditText) activity.findViewById(R.id.login_input_email)).setText(account);
        ((EditText) activity.findViewById(R.id.login_input_pass)).setText(password);
        // Clearing the toast lets toast() answer only for this attempt, never with one left by an
        // earlier attempt.
        ShadowToast.reset();
        click(R.id.login_email_submit);
    }

    private Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found is kept in the
        // array for the caller.
        TestServer.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    private void assertHomeStarted(Intent started) {
        assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartShowsFourGuidePagesThenSignIn() {
        launch();
        ViewPager pager = activity.findViewById(R.id.base_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("1.0", PreferenceHelper.getInstance().getLocalString("preference_application_version", ""));
        // The guide's confirm button leads to the sign-in form: the bottom area shows and the top
        // area hides.
        click(R.id.launcher_guide_ensure);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_bottom).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.base_top).getVisibility());
    }

    @Test
    public void upgradeShowsThreeGuidePages() {
        // A stored version older than the current one counts as an upgrade, which shows one page
        // fewer than a first start.
        PreferenceHelper.getInstance().putLocalString("preference_application_version", "0.9");
        launch();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.base_pager)).getAdapter().getCount());
    }

    @Test
    public void signedInMemberGoesStraightHome() {
        // Saving a member before launch makes the splash go home without the form.
        TestServer.signIn();
        launchInstalled();
        assertHomeStarted(shadowOf(activity).getNextStartedActivity());
        // Back during the splash: nothing opens after it
        ActivityController<LauncherFrameActivity> splash = Robolectric.buildActivity(LauncherFrameActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // Advancing past the splash delay after destroy would run any task left behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void signInByEmailSavesMemberAndOpensHome() {
        launchInstalled();
        signInWith("reader@academe.example", "secret12");
        Intent started = awaitStarted();
        assertHomeStarted(started);
        assertTrue(MemberManager.getInstance().isLoggedIn());
        assertEquals("Reader", MemberManager.getInstance().getMember().nickname);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, started).setup();
        // Home's web view opens the manage route built with no argument.
        assertEquals(ApiConfig.buildRoute(null, ApiConfig.WebRoute.MANAGE),
                shadowOf((WebView) home.get().findViewById(R.id.foundation_web_view)).getLastLoadedUrl());
        home.pause().stop().destroy();
    }

    @Test
    public void signInFormRefusals() {
        launchInstalled();
        signInWith("", "secret12");
        // The first three refusals come from the form itself, so the toast is there right after
        // the click; the wrong password needs the server's answer, hence the await further down.
        assertEquals(activity.getString(R.string.launcher_login_error_email), TestServer.toast());
        // An account with nothing after a dot following the @ is refused like an empty one.
        signInWith("reader@academe", "secret12");
        assertEquals(activity.getString(R.string.launcher_login_error_email), TestServer.toast());
        // A mobile number passes the account check, but a five-character password is refused where
        // eight characters passed.
        signInWith("13800000001", "12345");
        assertEquals(activity.getString(R.string.launcher_login_error_word), TestServer.toast());
        signInWith("13800000001", "wrong-password");
        TestServer.await(() -> TestServer.toast() != null);
        assertEquals("Wrong password", TestServer.toast());
        // A refused sign-in stores no member and opens nothing.
        assertFalse(MemberManager.getInstance().isLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInWithWeChatPostsProfileAndOpensHome() {
        launchInstalled();
        click(R.id.login_auth_wechat);
        assertHomeStarted(awaitStarted());
        // The sign-in posts a new member, so the newest entry in the server's list carries the
        // profile's nickname.
        JSONArray members = server.data().getJSONArray("members");
        assertEquals("WEIXIN reader", members.getJSONObject(members.size() - 1).getString("nickname"));
        assertEquals("WEIXIN reader", MemberManager.getInstance().getMember().nickname);
    }

    @Test
    public void forgotPasswordLoadsTheResetPageAndItsLoginMessageCloses() {
        launchInstalled();
        click(R.id.login_way_email);
        click(R.id.login_email_forget);
        // Forgot password is opened for a result, so its intent is taken from the for-result
        // queue.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();
        // The page sits under the mobile base that TestServer.start gave ApiConfig.
        assertEquals(server.base() + "/mobile/user/forget_password",
                shadowOf((WebView) forget.findViewById(R.id.base_display)).getLastLoadedUrl());
        assertEquals("Forgot password", ((TextView) forget.findViewById(R.id.base_title)).getText().toString());

        ((WebViewFragment) forget.getContentFragment()).getJsBridge().onJsMessage("{\"message\":\"login\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(forget.isFinishing());
    }

    /** Opens the server prompt with a long press, types a base and presses the given button. */
    private void answerServerPrompt(View logo, int button) {
        // In the debug test a first press has already turned logging on; this further press opens
        // the prompt.
        logo.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = ((BaseActivity) activity).getCurrentDialog();
        ((EditText) prompt.getView().findViewById(R.id.dialog_select)).setText("http://debug.academe.example");
        prompt.getView().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void debugServerSwitchByTwoLongPressesOnLogo() {
        launchInstalled();
        String signin = ApiConfig.signinUrl;
        View logo = activity.findViewById(R.id.login_logo);
        logo.performLongClick();
        assertTrue(LogUtils.isEnabled());
        answerServerPrompt(logo, R.id.dialog_left);
        // Cancelling with the left button leaves the URLs as they were; later tests are unaffected
        // either way, since setUp re-initialises ApiConfig.
        assertEquals(signin, ApiConfig.signinUrl);
        answerServerPrompt(logo, R.id.dialog_right);
        // Accepting rebuilds the URLs from the typed base: sign-in under /api and the reset page
        // under /mobile.
        assertEquals("http://debug.academe.example/api/user/signin", ApiConfig.signinUrl);
        assertEquals("http://debug.academe.example/mobile/user/forget_password", ApiConfig.forgetPasswordUrl);
    }
}
