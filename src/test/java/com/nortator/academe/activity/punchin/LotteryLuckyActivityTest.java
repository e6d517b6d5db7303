/*
 * Exercises the lottery screen against the stub API server: the wheel, assets line and winners
 * marquee it loads, draws with their refunds or retries, punching in with its surprise and punch
 * card dialogs, and the daily task buttons with the result paths they hand back. Tests change the
 * server's member record directly (coins, cards, expiry) to steer what the next request answers.
 * open() waits until the screen shows the stub's starting 30 coins and 1 card. Wheel turns and
 * dialog animations progress only as the main looper's clock moves, which advanceUntil and settle
 * do in fixed steps.
 */
package com.nortator.academe.activity.punchin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kf5.sdk.widget.LotterySpanView;
import com.nortator.academe.R;
import com.nortator.academe.TestServer;
import com.nortator.academe.activity.WebViewFrameActivity;
import com.nortator.academe.activity.information.RecommendationActivity;
import com.nortator.academe.dialog.DefaultPunchCardDialog;
import com.nortator.academe.dialog.PunchLuckyPrizeDialog;
import com.nortator.academe.dialog.PunchSurpriseDialog;
import com.nortator.academe.network.ApiConfig;
import com.nortator.base.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class LotteryLuckyActivityTest {
    private ApiServer server;
    /**
     * The first member record in the server's data; putting values into it changes what the stub
     * answers next, and reading it shows what the server has stored.
     */
    private JSONObject member;

    @Before
    public void setUp() {
        server = TestServer.start();
        member = server.data().getJSONArray("members").getJSONObject(0);
    }

    @Test
    public void opensOnTheMembersAssetsTheServersWheelAndTheWinnersMarquee() {
        TestServer.signIn();
        LotteryLuckyActivity activity = open();
        assertEquals(8, wheel(activity).size());
        // Slot five carries the server's award name unchanged.
        assertEquals("Red packet", wheel(activity).get(5));
        assertTrue(text(activity, R.id.lottery_marquee).startsWith("·"));
        // Marquee entries begin with a middle dot and join the winner to the prize with a
        // non-breaking space.
        assertTrue(text(activity, R.id.lottery_marquee).contains("\u00a0won "));

        // On this screen the ensure button opens the rules page, passing its title and URL as
        // extras.
        activity.findViewById(R.id.base_ensure).performClick();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewFrameActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("Rules", rules.getStringExtra("extra.Academe.Web.TITLE"));
        assertEquals("http://rules.example/paper/lottery", rules.getStringExtra("extra.Academe.Web.URL"));
    }

    /** Refused (signed out), the wheel falls back to its eight slots and the member has nothing to draw with. */
    @Test
    public void aRefusedInfoFallsBackToTheDefaultWheelWithoutCoins() {
        // Opened directly rather than through open(), which would wait for a signed-in assets line
        // that never comes here.
        LotteryLuckyActivity activity = Robolectric.buildActivity(LotteryLuckyActivity.class, intent()).setup().get();
        TestServer.await(() -> wheel(activity).size() == 8);
        assertEquals("Please sign in again", TestServer.toast());
        assertEquals(activity.getString(R.string.lottery_type_thanks), wheel(activity).get(0));

        // With no coins on record, the draw goes no further than the not-enough-coins dialog,
        // which prizeDialog picks up after one idle.
        activity.findViewById(R.id.lottery_draw).performClick();
        PunchLuckyPrizeDialog dialog = prizeDialog(activity);
        assertEquals(activity.getString(R.string.lottery_not_enough_title_coins), text(dialog, R.id.dialog_title));

        // With no active network, the same click shows only the network error toast.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.lottery_draw).performClick();
        assertEquals(activity.getString(R.string.network_error_empty), TestServer.toast());
    }

    @Test
    public void aDrawTakesACoinAndACardAndShowsTheAwardTheServerDrew() {
        TestServer.signIn();
        // A single award means every draw lands on 10 coins.
        onlyAward("award_10_coins", "10 coins");
        LotteryLuckyActivity activity = open();
        activity.findViewById(R.id.lottery_draw).performClick();
        settle();
        // 30 coins and 1 card, less the one of each a draw costs, leaves 29 and 0; the prize is
        // not yet added on screen.
        assertEquals("Coins: 29 · Cards: 0", text(activity, R.id.lottery_assets));
        PunchLuckyPrizeDialog dialog = awaitPrizeDialog(activity);
        assertEquals("You won 10 coins", text(dialog, R.id.dialog_title).toString());
        // The server already holds 29 + 10 = 39 coins and no card.
        assertEquals(39, member.getIntValue("coins"));
        assertEquals(0, member.getIntValue("lotterycards"));

        // Keep drawing: the coins won are added; with no card left the next draw is refused at once.
        dialog.getView().findViewById(R.id.dialog_submit).performClick();
        settle();
        // Closing the prize dialog adds the 10 won on screen: 29 + 10 = 39.
        assertEquals("Coins: 39 · Cards: 0", text(activity, R.id.lottery_assets));
        activity.findViewById(R.id.lottery_draw).performClick();
        // No wheel turn is waited for; with 0 cards the refusal dialog is there after one idle of
        // the looper.
        assertEquals(activity.getString(R.string.lottery_not_enough_title_cards), text(prizeDialog(activity), R.id.dialog_title));
    }

    @Test
    public void lookingUpACardAwardAnswersTheCoinsPageForCards() {
        TestServer.signIn();
        onlyAward("award_1_card", "1 card");
        LotteryLuckyActivity activity = open();
        activity.findViewById(R.id.lottery_draw).performClick();
        // The dialog's date button is the look-up action for the prize.
        awaitPrizeDialog(activity).getView().findViewById(R.id.dialog_date).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The coins page route is answered with the card tab chosen through the to=card query.
        assertEquals(ApiConfig.buildRoute(null, ApiConfig.WebRoute.COINS) + "?to=card",
                shadowOf(activity).getResultIntent().getStringExtra("extra.nortator.Academe.PATH"));
    }

    /** A random red packet's amount is the one the server drew, not read from its token. */
    @Test
    public void aRedPacketShowsTheAmountDrawn() {
        TestServer.signIn();
        onlyAward("award_rand_rmb", "Red packet");
        LotteryLuckyActivity activity = open();
        activity.findViewById(R.id.lottery_draw).performClick();
        PunchLuckyPrizeDialog dialog = awaitPrizeDialog(activity);
        // The amount is whatever the server drew, shown with two decimals somewhere between 0.00
        // and 2.99.
        assertTrue(text(dialog, R.id.dialog_image).toString().matches("[0-2]\\.\\d\\d yuan"));
        assertEquals("You won Red packet", text(dialog, R.id.dialog_title).toString());
    }

    /** A refused draw: "later" gives the coin and card back; "try again" draws without taking them twice. */
    @Test
    public void aFailedDrawIsRefundedOrRetried() {
        TestServer.signIn();
        onlyAward("award_nothing", "Thanks");
        LotteryLuckyActivity activity = open();
        // Zeroed after opening, so the screen still shows 30 coins and 1 card while the server
        // refuses the draw.
        member.put("coins", 0);
        activity.findViewById(R.id.lottery_draw).performClick();
        PunchLuckyPrizeDialog failure = awaitPrizeDialog(activity);
        assertEquals(activity.getString(R.string.lottery_failure_title), text(failure, R.id.dialog_title));
        // Here the submit button is the later action; its refund puts the screen back to 30 and 1.
        failure.getView().findViewById(R.id.dialog_submit).performClick();
        settle();
        assertEquals("Coins: 30 · Cards: 1", text(activity, R.id.lottery_assets));

        activity.findViewById(R.id.lottery_draw).performClick();
        failure = awaitPrizeDialog(activity);
        // Coins are restored before the retry so the server accepts it.
        member.put("coins", 30);
        failure.getView().findViewById(R.id.dialog_date).performClick();
        // Ending at 29 coins and 0 cards on the server shows the retry took one coin and one card,
        // not two of each.
        advanceUntil(() -> member.getIntValue("coins") == 29);
        assertEquals(0, member.getIntValue("lotterycards"));
        assertEquals("Coins: 29 · Cards: 0", text(activity, R.id.lottery_assets));
    }

    /** Punching in posts the record stamped when the dialog opened; the surprise then leads to a punch card shared to WeChat Moments. */
    @Test
    public void punchingInShowsTheSurpriseAndItsCardIsShared() {
        TestServer.signIn();
        LotteryLuckyActivity activity = open();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        // Epoch seconds taken before the click; the punch record the server stores must be stamped
        // no earlier than this.
        long opened = System.currentTimeMillis() / 1000;
        activity.findViewById(R.id.lottery_task_punch).performClick();
        advanceUntil(() -> activity.getCurrentDialog() instanceof PunchSurpriseDialog
                && activity.getCurrentDialog().getView().findViewById(R.id.dialog_submit).isShown());
        DialogFragment surprise = activity.getCurrentDialog();
        // The success title joins the signed-in message and the tip for 10 with a full-width
        // comma.
        assertEquals(activity.getString(R.string.punch_in_signed_success) + "，"
                + activity.getString(R.string.home_index_punch_tip_do, "10"), text(surprise, R.id.dialog_title));
        assertTrue(punches().getJSONObject(0).getLongValue("created") >= opened);
        TextView punchTask = activity.findViewById(R.id.lottery_task_punch);
        // Once punched in, the task button is disabled.
        TestServer.await(() -> !punchTask.isEnabled());

        surprise.getView().findViewById(R.id.dialog_submit).performClick();
        advanceUntil(() -> activity.getCurrentDialog() instanceof DefaultPunchCardDialog);
        DialogFragment cards = activity.getCurrentDialog();
        // Lets the card dialog lay out before its submit is clicked.
        settle();
        cards.getView().findViewById(R.id.dialog_submit).performClick();
        TextView shareTask = activity.findViewById(R.id.lottery_task_share);
        advanceUntil(() -> !shareTask.isEnabled());
        // The server records the share under the member's daily events.
        assertTrue(member.getJSONObject("daily_events").containsKey("share_punchin_card"));
    }

    /** A refused punch turns the surprise into its failure, whose retry punches again. */
    @Test
    public void aRefusedPunchOffersARetry() {
        TestServer.signIn();
        LotteryLuckyActivity activity = open();
        // Expiry 0 makes the server refuse the punch with a sign-in message.
        member.put("expired_at", 0);
        activity.findViewById(R.id.lottery_task_punch).performClick();
        advanceUntil(() -> activity.getCurrentDialog() instanceof PunchSurpriseDialog
                && text(activity.getCurrentDialog(), R.id.dialog_title).length() > 0);
        PunchSurpriseDialog surprise = (PunchSurpriseDialog) activity.getCurrentDialog();
        // The failure shows from the second turn of the looping animation; Robolectric ends looping
        // animations after one repeat, so the turns are given here.
        surprise.onAnimationRepeat((Animator) null);
        surprise.onAnimationRepeat((Animator) null);
        assertTrue(surprise.getView().findViewById(R.id.dialog_submit).isShown());
        assertEquals(activity.getString(R.string.punch_in_failure), text(surprise, R.id.dialog_title));
        assertEquals("Please sign in again", TestServer.toast());

        // A valid expiry again, so the retry is accepted.
        member.put("expired_at", System.currentTimeMillis() / 1000 + 60);
        surprise.getView().findViewById(R.id.dialog_submit).performClick();
        // A turn before the retry's answer shows no failure again.
        surprise.onAnimationRepeat((Animator) null);
        // The retry hides the submit button until its own answer arrives.
        assertFalse(surprise.getView().findViewById(R.id.dialog_submit).isShown());
        // Exactly one punch is stored; the refused one left no record.
        advanceUntil(() -> punches().size() == 1);
    }

    /** In a short window (split screen) the list scrolls the wheel out of the layout; the header stays opaque. */
    @Test
    @Config(qualifiers = "h280dp")
    public void scrollingPastTheWheelLeavesTheHeaderOpaque() {
        TestServer.signIn();
        LotteryLuckyActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.base_recycle);
        list.smoothScrollBy(0, 3000);
        // advanceUntil drives the smooth scroll; position 0 has no view holder once its row is
        // laid out of view.
        advanceUntil(() -> list.findViewHolderForAdapterPosition(0) == null);
        // Zero tolerance: the header's alpha must be exactly 1.
        assertEquals(1f, activity.findViewById(R.id.base_modify).getAlpha(), 0f);
    }

    @Test
    public void readingTheNewsAnswersItsPath() {
        TestServer.signIn();
        LotteryLuckyActivity activity = open();
        activity.findViewById(R.id.lottery_task_reading).performClick();
        assertTrue(activity.isFinishing());
        // The reading task closes the screen and hands its path back to the caller.
        assertEquals("reading_news", shadowOf(activity).getResultIntent().getStringExtra("extra.nortator.Academe.PATH"));
    }

    /** Recommending an article (request 510) refreshes the task states, which the server counts from today's recommendations. */
    @Test
    public void aRecommendationMarksItsTaskDone() {
        TestServer.signIn();
        LotteryLuckyActivity activity = open();
        TextView task = activity.findViewById(R.id.lottery_task_recommend);
        // Seeing Go means the task states have arrived and this task is still open.
        TestServer.await(() -> "Go".contentEquals(task.getText()));
        activity.findViewById(R.id.lottery_task_recommend).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecommendationActivity.class.getName(), started.getComponent().getClassName());

        JSONObject recommendation = new JSONObject();
        recommendation.put("member_id", 1);
        recommendation.put("created", System.currentTimeMillis() / 1000);
        // A recommendation by member 1, stamped now, so the server counts it for today.
        server.data().getJSONArray("recommendations").add(recommendation);
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        // A cancelled result does not refresh the states, so the task stays enabled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(task.isEnabled());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
        // Only RESULT_OK triggers the refresh; the new states mark the task done.
        TestServer.await(() -> !task.isEnabled());
        assertEquals("Done", task.getText().toString());

        // Today's states are kept: the screen opened again shows them before any answer.
        LotteryLuckyActivity again = Robolectric.buildActivity(LotteryLuckyActivity.class, intent()).setup().get();
        // Checked right after setup with no wait, so the disabled state can only come from the
        // states kept for the day.
        assertFalse(again.<TextView>findViewById(R.id.lottery_task_recommend).isEnabled());
    }

    private JSONArray punches() {
        JSONArray punches = member.getJSONArray("punches");
        // A member who never punched has no punches array; returning an empty one keeps the size
        // checks working.
        return punches == null ? new JSONArray() : punches;
    }

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), LotteryLuckyActivity.class);
    }

    private LotteryLuckyActivity open() {
        LotteryLuckyActivity activity = Robolectric.buildActivity(LotteryLuckyActivity.class, intent()).setup().get();
        // 30 coins and 1 card are the stub's starting assets for the signed-in member.
        TestServer.await(() -> text(activity, R.id.lottery_assets).equals("Coins: 30 · Cards: 1"));
        // The task states have come too (they are kept for the day).
        TestServer.await(() -> PreferenceHelper.getInstance().getDatedValue("punch_in_status", "punch_status_day") != null);
        return activity;
    }

    private void onlyAward(String token, String name) {
        JSONObject award = new JSONObject();
        award.put("award_token", token);
        award.put("award_name", name);
        award.put("weight", 1);
        JSONArray awards = server.data().getJSONArray("lottery_awards");
        // Clearing first leaves this as the only award, so every draw lands on it.
        awards.clear();
        awards.add(award);
    }

    /** Lets the list lay its changed rows out again. */
    private static void settle() {
        // Moves the main looper clock 50 ms and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Lets the wheel turn (the main looper's clock moves) until the condition holds. */
    private static void advanceUntil(BooleanSupplier condition) {
        TestServer.await(() -> {
            // Each poll moves the clock 200 ms before checking, so animations and delayed posts
            // progress between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.getAsBoolean();
        });
    }

    private static PunchLuckyPrizeDialog awaitPrizeDialog(LotteryLuckyActivity activity) {
        advanceUntil(() -> activity.getCurrentDialog() instanceof PunchLuckyPrizeDialog
                && activity.getCurrentDialog().getView() != null);
        return prizeDialog(activity);
    }

    private static PunchLuckyPrizeDialog prizeDialog(LotteryLuckyActivity activity) {
        // Runs only tasks already due, without moving the clock, which is enough for dialogs that
        // show straight after a click.
        shadowOf(Looper.getMainLooper()).idle();
        return (PunchLuckyPrizeDialog) activity.getCurrentDialog();
    }

    /** The names on the wheel's slots. */
    @SuppressWarnings("unchecked")
    private static List<String> wheel(Activity activity) {
        List<String> names = new ArrayList<>();
        try {
            // lotteries is a private field of LotterySpanView reached by reflection; a missing
            // field or an access failure becomes an AssertionError, so the test fails with the
            // cause.
            Field field = LotterySpanView.class.getDeclaredField("lotteries");
            field.setAccessible(true);
            for (LotterySpanView.Lottery lottery : (List<LotterySpanView.Lottery>) field.get(activity.findViewById(R.id.lottery_wheel))) {
                names.add(lottery.getName());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return names;
    }

    private static String text(Activity activity, int id) {
        return activity.<TextView>findViewById(id).getText().toString();
    }

    private static CharSequence text(DialogFragment dialog, int id) {
        // Returns a String typed as CharSequence, so the equality checks compare strings.
        return dialog.getView().<TextView>findViewById(id).getText().toString();
    }
}
