/*
 * Opens the home activity after sign-in and checks what it does with the server's answers and the
 * user's input. A chain of requests builds the index list. Its rows, the drawer and the tabs load
 * pages into one shared web view, and the page's bridge messages reach their handlers. Resume,
 * back and new intents are also covered. Helpers lay out the index, list its row view types as a
 * string, find a row by type and read the web view's last loaded URL, which is how most navigation
 * is observed. settle advances the main looper 400 ms so animated switches between layers finish.
 */
package com.nortator.academe.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.achievement.LevelUpDialog;
import com.nortator.academe.activity.information.ReadingInformationActivity;
import com.nortator.academe.activity.information.RecommendationActivity;
import com.nortator.academe.activity.launcher.QuestionFeedbackActivity;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.widget.BadgeView;
import com.nortator.academe.widget.NavigationImageView;
import com.nortator.base.pagerable.TransformViewPager;
import com.nortator.base.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.ApiServer;

/** The home screen (index rows, tabs, drawer, page messages, resume and back) opened as the launcher opens it after sign-in, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private ApiServer server;
    private String mobile;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private HomeFragment fragment;

    @Before
    public void setUp() {
        // Each test gets a fresh server and a signed-in member; mobile is the base that the page
        // routes below are built on.
        server = TestServer.start();
        mobile = server.base() + "/mobile";
        TestServer.signIn();
    }

    /** Closing home cancels its requests, so no answer reaches a later test. */
    @After
    public void tearDown() {
        // controller stays null when a test never opened home, so the guard keeps tearDown from
        // throwing.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Builds the activity with an explicit intent and runs it through create, start and resume;
     * PunchInTest opens home the same way.
     */
    static ActivityController<HomeActivity> openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup();
    }

    /**
     * Must run before any helper that reads home or fragment, and it keeps the controller so
     * tearDown can close the screen.
     */
    private void open() {
        controller = openHome();
        home = controller.get();
        fragment = (HomeFragment) home.getContentFragment();
    }

    /** Lays the index list out tall enough for every row. */
    static RecyclerView index(Activity home) {
        // Exact specs of 720 by 8000 make the RecyclerView bind a child for every row, so row can
        // find any type by scanning children.
        RecyclerView list = home.findViewById(R.id.foundation_index_page);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 8000);
        return list;
    }

    /**
     * Joins the adapter's item view types with single spaces, for example "100 200 300 400 500
     * 600". This lets a whole row order be compared and polled as one string.
     */
    static String rows(Activity home) {
        RecyclerView.Adapter adapter = ((RecyclerView) home.findViewById(R.id.foundation_index_page)).getAdapter();
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            types.append(adapter.getItemViewType(i)).append(' ');
        }
        return types.toString().trim();
    }

    /**
     * Scans only the laid-out children, mapping each to its adapter position and view type, and
     * throws AssertionError when no bound row has the type.
     */
    private View row(int type) {
        RecyclerView list = index(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItemViewType(list.getChildAdapterPosition(list.getChildAt(i))) == type) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + type);
    }

    private String loaded() {
        // The last URL the web view was asked to load, including javascript: calls, is how both
        // navigation and bridge replies are observed.
        return shadowOf((WebView) home.findViewById(R.id.foundation_web_view)).getLastLoadedUrl();
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    /**
     * Feeds a message as the page would send it, then runs the main looper so work posted by the
     * bridge is done before the asserts.
     */
    private void bridge(String json) {
        fragment.getJsBridge().onJsMessage(json);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void theIndexLoadsItsChainFromTheServer() {
        open();
        assertEquals(mobile + "/#/manage", loaded());
        // All six row types appear only after the index's requests have finished; the badge count
        // of 2 comes from the server's data.
        TestServer.await(() -> rows(home).equals("100 200 300 400 500 600"));
        TestServer.await(() -> ((BadgeView) home.findViewById(R.id.foundation_profile_notify)).getBadgeCount() == 2);
        View user = row(100);
        assertEquals("1", ((TextView) user.findViewById(R.id.adapter_index_upload)).getText().toString());
        assertEquals("30", ((TextView) user.findViewById(R.id.adapter_index_golds)).getText().toString());
        assertEquals("Reader", ((TextView) user.findViewById(R.id.adapter_index_name)).getText().toString());
        assertEquals("How to read a paper", ((TextView) row(300).findViewById(R.id.adapter_title)).getText().toString());
        assertEquals("Scholar", ((TextView) row(600).findViewById(R.id.adapter_star_grow_name)).getText().toString());
        // The invite code arrives with the member data and is reused in the invite URL checked
        // later.
        assertEquals("RD0001", MemberManager.getInstance().getMember().invite_code);
    }

    @Test
    public void aFailedLoadLeavesTheRestOfTheIndex() {
        // Pointing only the banner URL at a closed local port makes that one request fail. The
        // list then lacks the 200 row while the other rows still load.
        ApiConfig.bannersUrl = "http://127.0.0.1:1/api/home/banners";
        open();
        TestServer.await(() -> rows(home).equals("100 300 400 500 600"));
    }

    @Test
    public void indexRowsGoWhereTheFragmentSendsThem() {
        open();
        TestServer.await(() -> rows(home).equals("100 200 300 400 500 600"));
        TransformViewPager banner = row(200).findViewById(R.id.index_banner_pager);
        // A down and an up at the same point 50 ms apart act as a tap on the banner pager, which
        // opens the banner's link under its title.
        banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("http://help.example/paper/guide", loaded());
        assertEquals("Scanning guide", text(R.id.foundation_web_title));
        row(100).findViewById(R.id.adapter_index_user_upload).performClick();
        assertEquals(mobile + "/#/upload", loaded());
        assertEquals("My documents", text(R.id.foundation_web_title));
        row(100).findViewById(R.id.adapter_index_user_golds).performClick();
        assertEquals(mobile + "/#/coins", loaded());
        row(500).findViewById(R.id.adapter_item_title).performClick();
        assertEquals(mobile + "/#/setting", loaded());
        row(500).findViewById(R.id.adapter_item_submit).performClick();
        assertEquals(mobile + "/user/invite?code=RD0001", loaded());

        row(300).performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(ReadingInformationActivity.class.getName(), article.getComponent().getClassName());
        JSONObject item = server.data().getJSONArray("posts").getJSONObject(0);
        // The returned item is serialized into the PATH extra with an upvote count of 99. The
        // row's upvote text, the second child of its line, then reads 99.
        item.put("upvote_count", 99);
        shadowOf(home).receiveResult(article, Activity.RESULT_OK,
                new Intent().putExtra("extra.nortator.Academe.PATH", item.toJSONString()));
        TextView upvotes = (TextView) ((ViewGroup) row(300).findViewById(R.id.adapter_item_line)).getChildAt(1);
        assertEquals("99", upvotes.getText().toString());
        ((ViewGroup) row(300).findViewById(R.id.adapter_item_line)).getChildAt(0).performClick();
        assertEquals(RecommendationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        row(400).findViewById(R.id.adapter_item_submit).performClick();
        // The 400 row's button shows the punch overlay once its animation has had 400 ms to run.
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.foundation_punch).getVisibility());
    }

    @Test
    public void tabsSwitchTheLayersAndTheWebBarWorks() {
        open();
        click(R.id.foundation_tab_manage);
        settle();
        assertEquals(mobile + "/#/manage", loaded());
        assertEquals("Manage", text(R.id.foundation_web_title));
        // On the manage tab, the web layer replaces the index and has no return button.
        assertEquals(View.GONE, home.findViewById(R.id.foundation_web_return).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.foundation_index).getVisibility());
        click(R.id.foundation_tab_create);
        assertEquals(mobile + "/#/create", loaded());
        click(R.id.foundation_tab_helper);
        assertEquals(mobile + "/#/helper", loaded());

        // the page's options, titles, dark bar and progress
        bridge("{message:'option',title:'window.sortByName',text:'Name'}");
        // Two option messages add two buttons to the web bar, the second with its own color.
        // Clicking a button loads javascript: followed by its title and ().
        bridge("{message:'option',title:'window.sortByDate',text:'Date',color:'#FF6200'}");
        RecyclerView options = home.findViewById(R.id.foundation_web_option);
        assertEquals(2, options.getAdapter().getItemCount());
        // Measuring with zero specs lets the two buttons take their natural size, so the second
        // child exists to be clicked after layout.
        options.measure(0, 0);
        options.layout(0, 0, 400, 96);
        options.getChildAt(1).performClick();
        assertEquals("javascript:window.sortByDate()", loaded());
        // The dark message switches the return icon to the white cancel image. Opening a drawer
        // page restores the standard return arrow and clears the options.
        bridge("{message:'dark'}");
        NavigationImageView back = home.findViewById(R.id.foundation_web_return);
        assertEquals(R.drawable.icon_cancel_white, back.getNavigation());
        click(R.id.foundation_profile_help);
        settle();
        assertEquals(R.drawable.navigation_bar_return, back.getNavigation());
        assertEquals(0, options.getAdapter().getItemCount());
        assertEquals("http://help.example/paper/guide", loaded());
        // Progress below 100 shows the progress bar. Reaching 100 calls initNative on the page
        // with member data that includes the token.
        fragment.onProgress(40);
        assertEquals(View.VISIBLE, home.findViewById(R.id.foundation_web_progress).getVisibility());
        fragment.onProgress(100);
        assertTrue(loaded().startsWith("javascript:window.initNative && window.initNative({"));
        assertTrue(loaded().contains(MemberManager.getInstance().getMember().token));

        // Return and then the index tab bring the index layer back and hide the web layer.
        click(R.id.foundation_web_return);
        settle();
        click(R.id.foundation_tab_index);
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.foundation_index).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.foundation_web).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirPages() {
        open();
        // pages and items are parallel arrays: each drawer item must load the page at the same
        // index.
        String[] pages = {mobile + "/#/notification", mobile + "/#/member", mobile + "/#/coins", mobile + "/#/shared",
                mobile + "/user/invite?code=RD0001", mobile + "/#/setting", "http://help.example/paper/guide"};
        int[] items = {R.id.foundation_profile_message, R.id.foundation_profile_profit, R.id.foundation_profile_coins,
                R.id.foundation_profile_shared, R.id.foundation_profile_invite, R.id.foundation_profile_setting,
                R.id.foundation_profile_help};
        for (int i = 0; i < items.length; i++) {
            click(items[i]);
            assertEquals(pages[i], loaded());
        }
        // The feedback and punch drawer items leave the web view alone: one starts the feedback
        // activity, the other shows the punch overlay.
        click(R.id.foundation_profile_feedback);
        assertEquals(QuestionFeedbackActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        click(R.id.foundation_profile_punch);
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.foundation_punch).getVisibility());
    }

    @Test
    public void resumeBindsTheDeviceAndChecksTheTokenAtMostEvery20Minutes() {
        // A push token in preferences and an expiry one hour away lead the first resume to do two
        // things: send the device token to the server and renew the member, pushing expiry more
        // than a day ahead.
        PreferenceHelper.getInstance().setUmengToken("push-token-1");
        Member member = MemberManager.getInstance().getMember();
        member.expired_at = System.currentTimeMillis() / 1000 + 3600;
        MemberManager.getInstance().saveMember(member);
        open();
        TestServer.await(() -> "push-token-1".equals(MemberManager.getInstance().getMember().device_token));
        assertEquals("push-token-1", server.data().getJSONArray("members").getJSONObject(0).getString("device_token"));
        TestServer.await(() -> MemberManager.getInstance().getMember().expired_at > System.currentTimeMillis() / 1000 + 86400);

        // The expiry is set near again on both sides and the cached user info is cleared. Pause
        // and resume still refetch the user info, but the server's expiry is left as it was, so
        // the renewal did not run a second time so soon after the first.
        long soon = System.currentTimeMillis() / 1000 + 3600;
        server.data().getJSONArray("members").getJSONObject(0).put("expired_at", soon);
        member = MemberManager.getInstance().getMember();
        member.expired_at = soon;
        MemberManager.getInstance().saveMember(member);
        PreferenceHelper.getInstance().putUtilsString("home_index_user_info", "");
        controller.pause().resume();
        TestServer.await(() -> !PreferenceHelper.getInstance().getUtilsStringOrEmpty("home_index_user_info").isEmpty());
        assertEquals(soon, server.data().getJSONArray("members").getJSONObject(0).getLongValue("expired_at"));
    }

    @Test
    public void backAndTheResultsHomeHandles() {
        open();
        click(R.id.foundation_profile_coins);
        settle();
        // The first back from a drawer page returns to the index layer; a second back from the
        // index clears the home_cache entry.
        home.onBackPressed();
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.foundation_index).getVisibility());
        PreferenceHelper.getInstance().putCache("home_cache", "x");
        home.onBackPressed();
        assertNull(PreferenceHelper.getInstance().getCache("home_cache"));

        // A new intent carrying URL and title extras loads that page and title into the running
        // activity's web layer.
        controller.newIntent(new Intent().putExtra("extra.Academe.Web.URL", "http://news.example/today")
                .putExtra("extra.Academe.Web.TITLE", "Today"));
        assertEquals("http://news.example/today", loaded());
        assertEquals("Today", text(R.id.foundation_web_title));
    }

    @Test
    public void pageMessagesReachTheirMethods() {
        open();
        click(R.id.foundation_tab_manage);
        // An open message loads the given URL under the given title.
        bridge("{message:'open',url:'http://pages.example/a',title:'Page A'}");
        assertEquals("http://pages.example/a", loaded());
        assertEquals("Page A", text(R.id.foundation_web_title));

        // A title message with a nested action makes the title clickable. Clicking it runs the
        // level_up action, which shows a LevelUpDialog.
        bridge("{message:'title',title:'Levels',action:{message:'level_up',level:3,coins:20}}");
        assertEquals("Levels", text(R.id.foundation_web_title));
        click(R.id.foundation_web_title);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = fragment.findDialog();
        assertTrue(dialog instanceof LevelUpDialog);

        // A token message is answered asynchronously by calling the named callback with the member
        // token as a quoted string.
        bridge("{message:'token',callback:'window.onToken'}");
        TestServer.await(() -> loaded().startsWith("javascript:window.onToken('"));
        assertEquals("javascript:window.onToken('" + MemberManager.getInstance().getMember().token + "')", loaded());

        // A punch message shows the punch overlay, just as the drawer item does.
        bridge("{message:'punch'}");
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.foundation_punch).getVisibility());
    }
}
