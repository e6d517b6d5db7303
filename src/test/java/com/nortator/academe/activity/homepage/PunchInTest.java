/*
 * Exercises the home screen's punch-in overlay: signing today, the week strip and month calendar,
 * filling a missed day, the reminder switch, and sharing punch and achievement cards. punched
 * seeds past punches into the server's member record before home loads, which sets the streak
 * length. sign opens the overlay, presses sign, waits until today's punch data is cached in
 * preferences, then runs the clock on so the panel's animations finish. Checks read both the views
 * and the server's member record, including its credits.
 */
package com.nortator.academe.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.achievement.PunchCardDialog;
import com.nortator.academe.achievement.SurpriseDefaultDialog;
import com.nortator.academe.activity.launcher.PunchDay;
import com.nortator.academe.dialog.BottomCheckDenyDialog;
import com.nortator.academe.network.ApiConfig;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.ApiServer;

/** Daily punch-in through the home screen's overlay (signing, the calendar, filling a missed day, sharing cards), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PunchInTest {
    private ApiServer server;
    /**
     * The first member in the server's data. Tests seed punches into it and read its credits after
     * the app's calls.
     */
    private JSONObject member;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private HomeFragment fragment;

    @Before
    public void setUp() {
        server = TestServer.start();
        TestServer.signIn();
        member = server.data().getJSONArray("members").getJSONObject(0);
    }

    @After
    public void tearDown() {
        // controller is null if the test never opened home; tests that reopen the overlay call
        // this directly first.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** The member's punches on the days this many days before today. */
    private void punched(int... daysAgo) {
        // Each punch gets an ISO day, a 9:00 creation time in the default zone and a 10-credit
        // award; punched(1, 2) gives yesterday and the day before. The array replaces any earlier
        // punches, so it must be set before home loads them.
        JSONArray punches = new JSONArray();
        for (int ago : daysAgo) {
            LocalDate day = LocalDate.now().minusDays(ago);
            JSONObject punch = new JSONObject();
            punch.put("day", day.toString());
            punch.put("created", day.atTime(9, 0).atZone(TimeZone.getDefault().toZoneId()).toEpochSecond());
            punch.put("award_credits", 10);
            punches.add(punch);
        }
        member.put("punches", punches);
    }

    private void openOverlay() {
        controller = HomeScreenTest.openHome();
        home = controller.get();
        fragment = (HomeFragment) home.getContentFragment();
        // The overlay opens from the drawer item, and 400 ms lets its show animation complete.
        home.findViewById(R.id.foundation_profile_punch).performClick();
        idle(400);
    }

    private void sign() {
        openOverlay();
        assertTrue(home.findViewById(R.id.foundation_punch_sign_submit).isShown());
        home.findViewById(R.id.foundation_punch_sign_submit).performClick();
        // The dated entry under punch_in_data appears only once the sign answer is stored, and the
        // 6000 ms then let the longer panel animations run out.
        TestServer.await(() -> PreferenceHelper.getInstance().getDatedValue("punch_in_data", "punch_in_today") != null);
        idle(6000);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private ViewGroup weekIcons() {
        // The week strip has two rows: child 0 holds the icons and child 1 the day labels.
        return (ViewGroup) ((ViewGroup) home.findViewById(R.id.foundation_punch_week)).getChildAt(0);
    }

    private String weekDay(int cell) {
        ViewGroup days = (ViewGroup) ((ViewGroup) home.findViewById(R.id.foundation_punch_week)).getChildAt(1);
        return ((TextView) days.getChildAt(cell)).getText().toString();
    }

    /** The calendar cell's sign image for a day of the month. */
    private ImageView signOn(int dayOfMonth) {
        // A 700 by 2000 layout binds every calendar cell. Position dayOfMonth - 1 expects the
        // first adapter item to be the 1st, with no leading blank cells.
        RecyclerView calendar = home.findViewById(R.id.foundation_punch_calendar_recycler);
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        calendar.layout(0, 0, 700, 2000);
        return calendar.findViewHolderForAdapterPosition(dayOfMonth - 1).itemView.findViewById(R.id.adapter_punch_sign);
    }

    private String dayOn(int dayOfMonth) {
        return ((TextView) ((View) signOn(dayOfMonth).getParent()).findViewById(R.id.adapter_punch_day)).getText().toString();
    }

    private TextView punchRowButton() {
        RecyclerView list = HomeScreenTest.index(home);
        // rows separates three-digit types with single spaces, so a string index divided by 4
        // gives the row position. In "100 200 300 400 500 600", indexOf("400") is 12, which gives
        // row 3.
        int row = HomeScreenTest.rows(home).indexOf("400") / 4;
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.adapter_item_submit);
    }

    private static int image(ImageView view) {
        // Images are compared by the resource id their drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private Fragment dialog() {
        // Pending main-looper work runs first, so a dialog just requested is attached before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.findDialog();
    }

    @Test
    public void signingTodayDrivesThePanelAndASecondSignAddsNothing() {
        sign();
        // After a first sign, the streak reads 1 and the week runs from Day 1 to Day 7. Tomorrow
        // promises 10 credits with six days left to the draw, and the server holds one punch.
        assertEquals("1 days in a row", ((TextView) ((ViewGroup) home.findViewById(R.id.foundation_punch_signed)).getChildAt(2)).getText().toString());
        assertEquals("Day 1", weekDay(0));
        assertEquals("Day 7", weekDay(6));
        assertEquals("Tomorrow +10 credits, 6 more days to a lucky draw", text(R.id.foundation_punch_tomorrow));
        assertEquals(View.VISIBLE, signOn(LocalDate.now().getDayOfMonth()).getVisibility());
        assertEquals(1, member.getJSONArray("punches").size());
        assertEquals(135, member.getIntValue("credits"));
        assertTrue(PreferenceHelper.getInstance().getDatedValue("punch_in_data", "punch_in_today").contains("\"keep_punchin_days\":\"1\""));
        home.findViewById(R.id.foundation_punch_activity).performClick();
        assertEquals("http://help.example/paper/activity", shadowOf((WebView) home.findViewById(R.id.foundation_web_view)).getLastLoadedUrl());

        // A second PunchDay for today, submitted straight to the fragment, leaves the server's
        // punches and credits unchanged. The stored punch data then shows an award of 0.
        PunchDay again = new PunchDay();
        again.build();
        fragment.onPunchDaySubmitted(again);
        TestServer.await(() -> PreferenceHelper.getInstance().getDatedValue("punch_in_data", "punch_in_today").contains("\"award_credits\":0"));
        assertEquals(1, member.getJSONArray("punches").size());
        assertEquals(135, member.getIntValue("credits"));
    }

    @Test
    public void aFailedSignAsksToRetry() {
        openOverlay();
        // Every API base is pointed at a closed local port only after the overlay has loaded, so
        // just the sign request fails and the sign layout stays up for another try.
        ApiConfig.init("http://127.0.0.1:1", "http://127.0.0.1:1/mobile");
        home.findViewById(R.id.foundation_punch_sign_submit).performClick();
        TestServer.await(() -> TestServer.toast() != null);
        assertEquals("Punch-in failed, please try again", TestServer.toast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.foundation_punch_sign_layout).getVisibility());
    }

    @Test
    public void aLongStreakStartsItsWeekAtItsDays() {
        // Seven earlier days plus today make a streak of eight. The week strip starts at Day 8 and
        // tomorrow's award rises to 20.
        punched(1, 2, 3, 4, 5, 6, 7);
        sign();
        assertEquals("Day 8", weekDay(0));
        assertEquals("Tomorrow +20 credits, 6 more days to a lucky draw", text(R.id.foundation_punch_tomorrow));
        assertEquals(145, member.getIntValue("credits"));
    }

    @Test
    public void aFullWeekOpensTheLuckyDrawInThePanelAndOnTheIndex() {
        // Six earlier days plus today complete a week. The seventh icon shows its luck badge, and
        // clicking it opens the try-luck page.
        punched(1, 2, 3, 4, 5, 6);
        sign();
        ViewGroup luck = (ViewGroup) weekIcons().getChildAt(6);
        assertEquals(View.VISIBLE, luck.getChildAt(1).getVisibility());
        luck.getChildAt(0).performClick();
        WebView web = home.findViewById(R.id.foundation_web_view);
        assertEquals(ApiConfig.tryLuckUrl, shadowOf(web).getLastLoadedUrl());

        // The web view is reset so the index button's own load can be told apart. Once the 400 row
        // reads Try luck, it opens the same page.
        web.loadUrl("about:blank");
        TestServer.await(() -> "Try luck".contentEquals(punchRowButton().getText()));
        punchRowButton().performClick();
        assertEquals(ApiConfig.tryLuckUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theCalendarMarksThisMonthsPunches() {
        int today = LocalDate.now().getDayOfMonth();
        // The punch falls on the 1st of this month. Day 2 is checked as unsigned only when today
        // is past the 2nd, since on the 2nd that cell is today's signed one.
        punched(today - 1);
        sign();
        assertEquals(View.VISIBLE, signOn(1).getVisibility());
        if (today > 2) {
            assertEquals(View.GONE, signOn(2).getVisibility());
        }
        assertEquals(View.VISIBLE, signOn(today).getVisibility());
    }

    @Test
    public void aMissedDayIsFilledFromTheCalendar() {
        sign();
        // Resign first shows a reminder dialog. Ticking its bottom option and confirming turns the
        // reminder off for later.
        home.findViewById(R.id.foundation_punch_resign).performClick();
        BottomCheckDenyDialog tip = (BottomCheckDenyDialog) dialog();
        tip.getView().findViewById(R.id.dialog_bottom).performClick();
        tip.getView().findViewById(R.id.dialog_submit).performClick();
        assertFalse(PreferenceHelper.getInstance().shouldRemindResign());

        // in a language with digits of its own
        Locale.setDefault(new Locale("ar"));
        // Clicking the 1st fills it. The wait ends once its cell shows the sign image, and the
        // server then holds that day as the second punch after today's.
        signOn(1).performClick();
        TestServer.await(() -> signOn(1).getVisibility() == View.VISIBLE && image(signOn(1)) == R.drawable.punch_in_calendar_sign);
        assertEquals(LocalDate.now().withDayOfMonth(1).toString(), member.getJSONArray("punches").getJSONObject(1).getString("day"));
        assertEquals(View.VISIBLE, signOn(LocalDate.now().getDayOfMonth()).getVisibility());

        // opened again, the filled day is signed and not offered for filling
        tearDown();
        // Reopening builds a fresh screen from the server's punches. The filled 1st shows the sign
        // image with no day number and no click listener, even in resign mode.
        openOverlay();
        // signed days, bound again without animation, show the sign image alone
        assertEquals("", dayOn(LocalDate.now().getDayOfMonth()));
        home.findViewById(R.id.foundation_punch_resign).performClick();
        assertEquals("", dayOn(1));
        assertEquals(View.VISIBLE, signOn(1).getVisibility());
        assertEquals(R.drawable.punch_in_calendar_sign, image(signOn(1)));
        assertFalse(signOn(1).hasOnClickListeners());
    }

    @Test
    public void theReminderSwitchKeepsItsChoice() {
        openOverlay();
        SwitchCompat push = home.findViewById(R.id.foundation_punch_push);
        // The reminder switch starts on; one click stores false under academe_punch_push and shows
        // a toast with the new state.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(PreferenceHelper.getInstance().getUtilsBoolean("academe_punch_push", true));
        assertEquals("Punch-in reminder off", TestServer.toast());
    }

    @Test
    public void aPunchCardSharedToMomentsEarnsCredits() {
        // Storage write permission is granted before the card share, which the test expects to go
        // through without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sign();
        home.findViewById(R.id.foundation_punch_card).performClick();
        PunchCardDialog cards = (PunchCardDialog) dialog();
        assertEquals("Reader", ((TextView) cards.getView().findViewById(R.id.adapter_title)).getText().toString());
        cards.getView().findViewById(R.id.dialog_submit).performClick();
        idle(400);
        // Sharing the card ends in a SurpriseDefaultDialog, and the member's credits then read
        // 145.
        TestServer.await(() -> dialog() instanceof SurpriseDefaultDialog);
        assertEquals(145, member.getIntValue("credits"));
    }

    @Test
    public void punchCardsShowingWhenTheScreenTurnsClose() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sign();
        home.findViewById(R.id.foundation_punch_card).performClick();
        assertTrue(dialog() instanceof PunchCardDialog);
        // After a recreate, no PunchCardDialog is restored into the fragment manager.
        home = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PunchCardDialog));
    }

    @Test
    public void anAchievementCardFromThePageIsSharedAndAnswered() {
        openOverlay();
        // A 40 by 20 bitmap is sent base64 encoded, with line breaks removed so it fits in one
        // JSON string. The page's callback is then answered with 1, and the member's credits read
        // 135.
        Bitmap card = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        fragment.getJsBridge().onJsMessage("{\"message\":\"share_card\",\"callback\":\"window.onShared\",\"image\":\""
                + BitmapUtils.encodeBase64(card).replace("\n", "") + "\"}");
        WebView web = home.findViewById(R.id.foundation_web_view);
        TestServer.await(() -> "javascript:window.onShared(1)".equals(shadowOf(web).getLastLoadedUrl()));
        assertEquals(135, member.getIntValue("credits"));
    }
}
