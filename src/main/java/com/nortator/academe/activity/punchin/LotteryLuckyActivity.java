/*
 * Runs a lottery screen in which one LotteryAdapter draws a marquee of randomly assembled winner
 * lines, a prize wheel and daily tasks, while this activity handles the network and dialogs around
 * it. Prize slots come from the lottery-info request or, on any error, from a fixed local list. A
 * draw deducts one coin and one card locally, spins the wheel, posts the draw and then hands the
 * result back to the adapter. Adapter actions lead to drawing, award dialogs, punch-in, card
 * sharing or other screens. Task status is cached per day in preferences and refreshed after tasks
 * complete, and some paths end the activity with a result extra naming where the caller should go.
 */
package com.nortator.academe.activity.punchin;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.kf5.sdk.widget.LotterySpanView;
import com.nortator.academe.R;
import com.nortator.academe.activity.WebViewFrameActivity;
import com.nortator.academe.activity.information.RecommendationActivity;
import com.nortator.academe.activity.launcher.PunchInToday;
import com.nortator.academe.dialog.DefaultPunchCardDialog;
import com.nortator.academe.dialog.PunchLuckyPrizeDialog;
import com.nortator.academe.dialog.PunchSurpriseDialog;
import com.nortator.academe.member.homepage.PunchInRecord;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.academe.widget.NavigationImageView;
import com.nortator.academe.widget.TypeTextView;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.fragment.ResultCallback;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.util.SpanUtils;
import com.nortator.base.util.StoragePaths;
import com.nortator.share.KeyValue;
import com.nortator.share.ShareCallback;
import com.statusbar.tint.StatusBarTinter;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 抽奖入口
 */
public class LotteryLuckyActivity extends BaseActivity
        implements View.OnClickListener, com.nortator.base.adapter.OnAdapterActionListener<LotteryAward> {

    /**
     * The single adapter holds all the screen state this activity reads back: user coins and
     * cards, whether a draw is in progress, task status, prize slots and marquee lines. Network
     * callbacks and dialog results in this class update the adapter rather than individual views.
     */
    private LotteryAdapter prizeAdapter = new LotteryAdapter();

    /**
     * Its drawable switches between the white and black return icons as the header fades in and
     * out during scrolling.
     */
    private NavigationImageView navigation;
    /**
     * Starts fully transparent and fades in with scrolling. Its alpha also acts as a flag: 1 means
     * fully shown and 0 fully hidden, and the scroll listener checks both values.
     */
    private View headerBar;
    /**
     * Shown over the transparent header, then faded out and set GONE once the header is opaque.
     * Its own text becomes the title of the rules page.
     */
    private View rulesButton;
    /**
     * Found in initMarquee. The not-enough dialogs call smoothScrollToPosition(1) on it to move
     * the user to the item at position 1.
     */
    private RecyclerView prizeList;

    /**
     * initMarquee needs the header, navigation and rules views already looked up, because its
     * scroll listener uses them. It also attaches the adapter before lottery and task data start
     * arriving.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery_lucky);

        headerBar = findViewById(R.id.base_modify);
        // The header is invisible while the list rests at its top; the scroll listener raises its
        // alpha as the list moves.
        headerBar.setAlpha(0f);
        headerBar.setOnClickListener(this);

        navigation = (NavigationImageView)findViewById(R.id.base_cancel);
        navigation.setOnClickListener(this);

        rulesButton = findViewById(R.id.base_ensure);
        rulesButton.setOnClickListener(this);

        initMarquee();

        requestLotteryInfo();
        // restoreTaskStatus may fill task status at once from today's cache, while the lottery
        // info always arrives asynchronously.
        restoreTaskStatus();

        StatusBarTinter.setColor(this, Color.parseColor("#DA3C43"), 155);
    }

    /**
     * Only the rules button and the back navigation are handled. A tap on the header bar also
     * arrives here but matches neither id.
     */
    @Override
    public void onClick(View view) {
        if (R.id.base_ensure == view.getId()) {
            {
                Intent intent = new Intent(this, WebViewFrameActivity.class);
                // The view is cast to TextView, so the rules button must be one; its label becomes
                // the web page title.
                intent.putExtra("extra.Academe.Web.TITLE", ((TextView)view).getText().toString());
                intent.putExtra("extra.Academe.Web.URL", "http://rules.example/paper/lottery");
                startActivity(intent);
            }

        } else if (R.id.base_cancel == view.getId()) {
            finish();
        }
    }

    /**
     * Dispatches the string actions raised by the adapter. The award argument is read only for
     * "lottery_lucky_award", and every other branch ignores it.
     */
    @Override
    public void onAdapterAction(String action, LotteryAward award) {
        if ("lottery_lucky".equals(action)) {
            tryDraw();

        } else if ("lottery_lucky_award".equals(action)) {
            showAwardDialog(award);

        } else if ("punch_sign_now".equals(action)) {
            LogUtils.trackEvent(this, "lottery_punch");
            showPunchDialog();

        } else if ("punch_qs_share".equals(action)) {
            LogUtils.trackEvent(this, "lottery_share_card");
            checkStoragePermission();

        } else if ("punch_information".equals(action)) {
            LogUtils.trackEvent(this, "lottery_reading");
            // Instead of opening reading here, the activity returns a path extra with RESULT_OK
            // and finishes, leaving navigation to the caller.
            Intent intent = new Intent();
            intent.putExtra("extra.nortator.Academe.PATH", "reading_news");
            setResult(RESULT_OK, intent);
            finish();

        } else if ("punch_recommend".equals(action)) {
            LogUtils.trackEvent(this, "lottery_recommend");
            // Request code 510 is matched in onActivityResult, which refreshes tasks only when the
            // recommend task is still open and the result is RESULT_OK.
            startActivityForResult(new Intent(this, RecommendationActivity.class), 510);
        }
    }

    /**
     * Wires up the list. It reads the marquee template from the app assets, attaches the
     * header-fade scroll listener, builds 100 marquee lines and then sets the adapter with this
     * activity as its action listener. The asset must parse to a JSON object holding the keys read
     * by buildMarqueeItems.
     */
    private void initMarquee() {
        String json = BitmapUtils.readAssetText(this, "lottery_lucky_marquee.json");
        prizeList = (RecyclerView)findViewById(R.id.base_recycle);
        prizeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also calls onScrolled while idle, for example after a layout pass.
                // Those calls are ignored, so header state changes only during a drag or a settle.
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }

                // The offset is measured from the first item's top. For example, top = 90 means
                // the list has moved 90 px past it. Once the first item is scrolled out of the
                // layout (a short window), the list is past any threshold.
                RecyclerView.ViewHolder head = recyclerView.findViewHolderForAdapterPosition(0);
                // Negating getTop() turns the first item's position into a scrolled distance. A
                // null holder means position 0 is off screen, and MAX_VALUE then forces the fully
                // scrolled branch. A positive top gives a negative value, which matches no branch
                // below.
                int top = head == null ? Integer.MAX_VALUE : 0 - head.itemView.getTop();
                // The threshold is 1.5 header heights in integer math: a 101 px header gives 303 /
                // 2 = 151. The alpha check makes the switch to opaque happen once rather than on
                // every scroll event.
                if (top >= (headerBar.getHeight() * 3 / 2) && headerBar.getAlpha() != 1f) {
                    navigation.setNavigation(R.drawable.navigation_return_black);
                    rulesButton.setVisibility(View.GONE);
                    rulesButton.setAlpha(0f);
                    headerBar.setAlpha(1f);

                } else if (top > 0 && top < (headerBar.getHeight() * 3 / 2)) {
                    // 判断回退按钮
                    if (navigation.getNavigation() != R.drawable.navigation_return_white) {
                        navigation.setNavigation(R.drawable.navigation_return_white);
                    }

                    // 判断权益说明
                    if (rulesButton.getVisibility() != View.VISIBLE) {
                        rulesButton.setVisibility(View.VISIBLE);
                    }
                    // Worked example: a 100 px header and top 90 give 0.66 * 90 / 100 = 0.594, so
                    // the rules button sits at 0.406 and the header at 0.594. Just under the 150
                    // threshold, top 149 gives about 0.98, so the jump to 1 at the threshold is
                    // small.
                    float value = 0.66f * top / headerBar.getHeight();
                    rulesButton.setAlpha(1f - value);

                    // 色调变化
                    headerBar.setAlpha(value);

                } else if (top == 0 && headerBar.getAlpha() != 0f) {
                    // 返回按钮
                    if (navigation.getNavigation() != R.drawable.navigation_return_white) {
                        navigation.setNavigation(R.drawable.navigation_return_white);
                    }

                    // 权益按钮
                    rulesButton.setVisibility(View.VISIBLE);
                    // Back at the very top, the header is reset to transparent and the rules
                    // button fully restored. The alpha check stops this branch from repeating
                    // while the list stays at 0.
                    rulesButton.setAlpha(1f);

                    // 色调
                    headerBar.setAlpha(0f);
                }
            }
        });

        // Parsed before the adapter is set, so the adapter receives its marquee lines before it
        // first binds.
        JSONObject marqueeJSON = JSON.parseObject(json);

        prizeAdapter.setMarqueeItems(buildMarqueeItems(marqueeJSON));
        prizeAdapter.setOnAdapterActionListener(this);
        prizeList.setLayoutManager(new LinearLayoutManager(this));
        prizeList.setAdapter(prizeAdapter);
    }

    /**
     * Builds 100 lines. Each joins a random school, name and title, then the fixed award text and
     * a highlighted random prize. Each pick is independent, so lines may repeat. Every array must
     * hold at least one entry, because with size 0 the cast still yields index 0.
     */
    private List<CharSequence> buildMarqueeItems(JSONObject marqueeJSON) {
        JSONArray schools = marqueeJSON.getJSONArray("schools");
        JSONArray titles = marqueeJSON.getJSONArray("titles");
        JSONArray names = marqueeJSON.getJSONArray("names");
        JSONArray types = marqueeJSON.getJSONArray("types");
        String award = marqueeJSON.getString("award");
        List<CharSequence> marqueeItems = new ArrayList<>();
        for (int i = 0; i < 100; ++i) {
            SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
            // Math.random() is in [0, 1), so the cast gives an index from 0 to size - 1. For 5
            // schools, 0.99 * 5 = 4.95 becomes 4.
            int schoolIndex = (int)(Math.random() * schools.size());
            builder.append("·").append(schools.getString(schoolIndex));
            builder.append(names.getString((int)(Math.random() * names.size())));
            builder.append(titles.getString((int)(Math.random() * titles.size())));
            builder.append(award).append(" ");
            // The prize part is drawn in 0xFFFFBF00, the same amber used for award names in the
            // prize dialogs.
            builder.appendSpan(randomPrizeText(types.getJSONObject((int)(Math.random() * types.size()))), 0xFFFFBF00);
            marqueeItems.add(builder.build());
        }

        return marqueeItems;
    }

    /**
     * Replaces every "0" in the type's value template with a random amount. For the "coins" and
     * "cards" keys, a roll above 7.5 out of 100 gives "10", so about 92.5 percent of lines show 10
     * and the rest 1. Other keys give "100" above 90, "10" above 60, and otherwise a two-decimal
     * amount up to 2.50.
     */
    private String randomPrizeText(JSONObject typeObj) {
        String value = typeObj.getString("value");
        double random = Math.random() * 100;
        if ("coins".equals(typeObj.getString("key")) || "cards".equals(typeObj.getString("key"))) {
            return (random > 7.5)? value.replace("0", "10"): value.replace("0", "1");

        } else {
            if (random > 90.0d) {
                return value.replace("0", "100");
            } else if (random > 60.0d) {
                return value.replace("0", "10");
            } else {
                DecimalFormat format = new DecimalFormat("#.00");
                // The roll r is at most 60 here, so r / 30 + 0.5 stays in [0.5, 2.5]. For example,
                // r = 45 gives 2.0, which is formatted as "2.00".
                return value.replace("0", format.format(random / 30 + 0.5));
            }
        }
    }

    /**
     * Applies a successful lottery-info payload. User coins and lottery cards go to the adapter,
     * then each award_list entry becomes one wheel slot in server order. Slot colors alternate
     * starting with the darker one, matching the default list. A token outside the known set still
     * gets a slot, a name and a color, but no image.
     */
    private void bindLotteryInfo(JSONObject jsonObject) {
        JSONObject userInfo = jsonObject.getJSONObject("user_info");
        // getIntValue yields 0 for an absent key, so a missing count shows as zero.
        prizeAdapter.setUserAssets(userInfo.getIntValue("coins"), userInfo.getIntValue("lotterycards"));

        // 抽奖奖品
        Bitmap coins = BitmapFactory.decodeResource(getResources(), R.drawable.turntable_coins);
        // The coin and card bitmaps are decoded once and shared by both coin slots and both card
        // slots. Packet, lucky bag and thanks images are decoded per slot.
        Bitmap card = BitmapFactory.decodeResource(getResources(), R.drawable.turntable_card);
        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#FCF2D4"));
        colors.add(Color.parseColor("#FCF7E8"));
        List<LotterySpanView.Lottery> lotteryList = new ArrayList<>();
        JSONArray awardList = jsonObject.getJSONArray("award_list");
        for (int i = 0; i < awardList.size(); ++i) {
            JSONObject awardJson = awardList.getJSONObject(i);
            LotteryItem item = new LotteryItem();
            item.setToken(awardJson.getString("award_token"));
            item.setName(awardJson.getString("award_name"));
            // i % 2 alternates 0, 1, 0 and so on, so the first slot gets #FCF2D4 and the second
            // #FCF7E8.
            item.setColor(colors.get(i%2));
            if ("award_rand_rmb".equals(item.getToken())) {
                item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_packet_random));

            } else if ("award_10_rmb".equals(item.getToken())) {
                item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_packet_ten));

            } else if ("award_100_rmb".equals(item.getToken())) {
                item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_packet_hundred));

            } else if ("award_1_lucky_bag".equals(item.getToken())) {
                item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_luckybag));

            } else if ("award_nothing".equals(item.getToken())) {
                item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_thanks));

            } else if ("award_1_coin".equals(item.getToken()) || "award_10_coins".equals(item.getToken())) {
                item.setImage(coins);

            } else if ("award_1_card".equals(item.getToken()) || "award_10_cards".equals(item.getToken())) {
                item.setImage(card);
            }
            lotteryList.add(item);
        }

        // The user assets were already set at the start of this method, before the slots are
        // handed over.
        prizeAdapter.setLotteries(lotteryList);
    }

    /**
     * The fallback wheel, used whenever the lottery-info request fails or returns an error. It has
     * eight fixed slots from thanks through the hundred packet, colored dark, light, dark and so
     * on. They use the same tokens that bindLotteryInfo and showAwardDialog recognise. User assets
     * are not touched here.
     */
    private void loadDefaultAwards() {
        // As in bindLotteryInfo, the one and ten variants share a single coin bitmap and a single
        // card bitmap.
        Bitmap coins = BitmapFactory.decodeResource(getResources(), R.drawable.turntable_coins);
        Bitmap card = BitmapFactory.decodeResource(getResources(), R.drawable.turntable_card);

        int lightColor = Color.parseColor("#FCF7E8");
        int darkColor = Color.parseColor("#FCF2D4");
        List<LotterySpanView.Lottery> lotteryList = new ArrayList<>();
        LotteryItem item = new LotteryItem();
        item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_thanks));
        item.setName(getString(R.string.lottery_type_thanks));
        item.setToken("award_nothing");
        item.setColor(darkColor);
        lotteryList.add(item);

        // The variable is reused, but a fresh LotteryItem is assigned before each add, so the list
        // entries stay distinct.
        item = new LotteryItem();
        item.setImage(coins);
        item.setName(getString(R.string.lottery_type_coins_one));
        item.setToken("award_1_coin");
        item.setColor(lightColor);
        lotteryList.add(item);

        item = new LotteryItem();
        item.setImage(card);
        item.setName(getString(R.string.lottery_type_cards_one));
        item.setToken("award_1_card");
        item.setColor(darkColor);
        lotteryList.add(item);

        item = new LotteryItem();
        item.setImage(coins);
        item.setName(getString(R.string.lottery_type_coins_ten));
        item.setToken("award_10_coins");
        item.setColor(lightColor);
        lotteryList.add(item);

        item = new LotteryItem();
        item.setImage(card);
        item.setName(getString(R.string.lottery_type_cards_ten));
        item.setToken("award_10_cards");
        item.setColor(darkColor);
        lotteryList.add(item);

        item = new LotteryItem();
        item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_packet_random));
        item.setName(getString(R.string.lottery_type_bill_random));
        item.setToken("award_rand_rmb");
        item.setColor(lightColor);
        lotteryList.add(item);

        item = new LotteryItem();
        item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_packet_ten));
        item.setName(getString(R.string.lottery_type_bill_ten));
        item.setToken("award_10_rmb");
        item.setColor(darkColor);
        lotteryList.add(item);

        item = new LotteryItem();
        item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.turntable_packet_hundred));
        item.setName(getString(R.string.lottery_type_bill_hundred));
        item.setToken("award_100_rmb");
        item.setColor(lightColor);
        lotteryList.add(item);

        prizeAdapter.setLotteries(lotteryList);
    }

    /**
     * Loads prize slots and user assets. A success response passes its data object to
     * bindLotteryInfo. A server error and a network failure both fall back to loadDefaultAwards.
     * The server error shows its message when there is one; the network failure shows a generic
     * toast after the base callback's handling.
     */
    private void requestLotteryInfo() {
        RequestParams params = ApiConfig.createParams(this);
        HttpRequest.get(ApiConfig.lotteryInfoUrl, params,
                new JsonResponseCallback("抽奖信息(LotteryLuckyActivity)") {
                    @Override
                    protected void onJsonSuccess(JSONObject jsonObject) {
                        if (ApiConfig.isSuccess(jsonObject)) {
                            bindLotteryInfo(jsonObject.getJSONObject("data"));
                        } else {
                            onError(jsonObject.getIntValue("code"), jsonObject.getString("message"));
                        }
                    }

                    private void onError(int errorCode, String errorMsg) {
                        loadDefaultAwards();
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Keeps the base callback's failure handling before the local fallback
                        // runs.
                        super.onFailure(errorCode, msg);
                        loadDefaultAwards();
                        showToast(R.string.network_server_failure);
                    }
                });
    }

    /**
     * Shows the prize dialog for a finished draw, chosen by token; "award_nothing" and unknown
     * tokens show nothing. Coin and card wins are added to the adapter's assets in the dismiss
     * listener, whatever the button. Button -9 returns a path extra with RESULT_OK and finishes:
     * the coins route, with "?to=card" for cards and "?to=envelope" for money prizes.
     */
    private void showAwardDialog(LotteryAward award) {
        if ("award_nothing".equals(award.getToken())) {
            // 谢谢惠顾

        } else if ("award_1_coin".equals(award.getToken())) {
            // 中奖一个国币
            final PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
            dialog.setDateText(Html.fromHtml(getString(R.string.lottery_award_lookup)));
            dialog.setSubmitText(getString(R.string.lottery_award_continue));
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int button) {
                    // Adds the won coin. tryDraw already took one coin and one card for this draw,
                    // so the net change is 0 coins and -1 card.
                    prizeAdapter.changeAssets(1, 0);
                    if (-9 == button) {
                        // 查看校园币余额
                        String url = ApiConfig.buildRoute(null, ApiConfig.WebRoute.COINS);
                        Intent intent = new Intent();
                        intent.putExtra("extra.nortator.Academe.PATH", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
            builder.append(getString(R.string.lottery_congratulations));
            builder.appendSpan(award.getName(), 0xFFFFBF00);
            dialog.setText(getString(R.string.lottery_award_description_coins));
            dialog.setTitle(builder.build());
            dialog.setBackgroundRes(R.drawable.turntable_prize_coins);
            showDialog(dialog);

        } else if ("award_10_coins".equals(award.getToken())) {
            // 中奖10个国币
            final PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
            dialog.setDateText(Html.fromHtml(getString(R.string.lottery_award_lookup)));
            dialog.setSubmitText(getString(R.string.lottery_award_continue));
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int button) {
                    // Ten coins in against the one coin tryDraw spent gives a net +9 coins and -1
                    // card for this draw.
                    prizeAdapter.changeAssets(10, 0);
                    if (-9 == button) {
                        // 查看校园币余额
                        String url = ApiConfig.buildRoute(null, ApiConfig.WebRoute.COINS);
                        Intent intent = new Intent();
                        intent.putExtra("extra.nortator.Academe.PATH", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
            builder.append(getString(R.string.lottery_congratulations));
            builder.appendSpan(award.getName(), 0xFFFFBF00);
            dialog.setText(getString(R.string.lottery_award_description_coins));
            dialog.setTitle(builder.build());
            dialog.setBackgroundRes(R.drawable.turntable_prize_coins);
            showDialog(dialog);

        } else if ("award_1_card".equals(award.getToken())) {
            final PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
            dialog.setDateText(Html.fromHtml(getString(R.string.lottery_award_lookup)));
            dialog.setSubmitText(getString(R.string.lottery_award_continue));
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int button) {
                    // The card won offsets the card tryDraw took, so the net change is -1 coin and
                    // 0 cards.
                    prizeAdapter.changeAssets(0, 1);
                    if (-9 == button) {
                        // 跳转校园卡余额
                        String url = ApiConfig.buildRoute(null, ApiConfig.WebRoute.COINS) + "?to=card";
                        Intent intent = new Intent();
                        intent.putExtra("extra.nortator.Academe.PATH", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
            builder.append(getString(R.string.lottery_congratulations));
            builder.appendSpan(award.getName(), 0xFFFFBF00);
            dialog.setText(getString(R.string.lottery_award_description_cards));
            dialog.setTitle(builder.build());
            dialog.setBackgroundRes(R.drawable.turntable_prize_cards);
            showDialog(dialog);

        } else if ("award_10_cards".equals(award.getToken())) {
            final PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
            dialog.setDateText(Html.fromHtml(getString(R.string.lottery_award_lookup)));
            dialog.setSubmitText(getString(R.string.lottery_award_continue));
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int button) {
                    // Ten cards back against one spent gives a net -1 coin and +9 cards.
                    prizeAdapter.changeAssets(0, 10);
                    if (-9 == button) {
                        // 跳转校园卡余额
                        String url = ApiConfig.buildRoute(null, ApiConfig.WebRoute.COINS) + "?to=card";
                        Intent intent = new Intent();
                        intent.putExtra("extra.nortator.Academe.PATH", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
            builder.append(getString(R.string.lottery_congratulations));
            builder.appendSpan(award.getName(), 0xFFFFBF00);
            dialog.setText(getString(R.string.lottery_award_description_cards));
            dialog.setTitle(builder.build());
            dialog.setBackgroundRes(R.drawable.turntable_prize_cards);
            showDialog(dialog);

        } else if ("award_10_rmb".equals(award.getToken()) || "award_100_rmb".equals(award.getToken())) {
            final PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
            dialog.setDateText(Html.fromHtml(getString(R.string.lottery_award_lookup)));
            dialog.setSubmitText(getString(R.string.lottery_award_continue));
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int button) {
                    // Money prizes change no local counts, so the coin and card spent in tryDraw
                    // stay deducted.
                    if (-9 == button) {
                        // 跳转红包余额
                        String url = ApiConfig.buildRoute(null, ApiConfig.WebRoute.COINS) + "?to=envelope";
                        Intent intent = new Intent();
                        intent.putExtra("extra.nortator.Academe.PATH", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
            builder.append(getString(R.string.lottery_congratulations));
            builder.appendSpan(award.getName(), 0xFFFFBF00);
            dialog.setText(getString(R.string.lottery_award_description_rmb));
            dialog.setTitle(builder.build());
            dialog.setBackgroundRes(R.drawable.turntable_prize_rmb);

            SpanUtils.SizeSpanBuilder amountBuilder = new SpanUtils.SizeSpanBuilder();
            // The amount comes from the token itself: "award_10_rmb".split("_")[1] is "10", and
            // "award_100_rmb" gives "100". The unit text follows in a size 12 span.
            amountBuilder.append(award.getToken().split("_")[1]).appendSpan(getString(R.string.lottery_award_unit_rmb), 12);
            dialog.setImageText(amountBuilder.build());
            showDialog(dialog);

        } else if ("award_rand_rmb".equals(award.getToken())) {
            final PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
            dialog.setDateText(Html.fromHtml(getString(R.string.lottery_award_lookup)));
            dialog.setSubmitText(getString(R.string.lottery_award_continue));
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int button) {
                    if (-9 == button) {
                        // 跳转红包余额
                        String url = ApiConfig.buildRoute(null, ApiConfig.WebRoute.COINS) + "?to=envelope";
                        Intent intent = new Intent();
                        intent.putExtra("extra.nortator.Academe.PATH", url);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
            SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
            builder.append(getString(R.string.lottery_congratulations));
            builder.appendSpan(award.getName(), 0xFFFFBF00);
            dialog.setText(getString(R.string.lottery_award_description_rmb));
            dialog.setTitle(builder.build());
            dialog.setBackgroundRes(R.drawable.turntable_prize_rmb);

            SpanUtils.SizeSpanBuilder amountBuilder = new SpanUtils.SizeSpanBuilder();
            // The random packet carries no amount in its token, so the value comes from the award
            // object instead.
            amountBuilder.append(award.getAmount()).appendSpan(getString(R.string.lottery_award_unit_rmb), 12);
            dialog.setImageText(amountBuilder.build());
            showDialog(dialog);
        }
    }

    /**
     * Handles any failed draw request. The wheel stops first, then a dialog offers a retry or
     * waiting. Retry (-9) calls drawLottery again without another deduction, since tryDraw's -1/-1
     * still stands. Any other button adds one coin and one card back, undoing that deduction.
     */
    private void showFailureDialog(String msg) {
        prizeAdapter.stopDrawing();
        PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
        dialog.setTitle(getString(R.string.lottery_failure_title));
        dialog.setText(getString(R.string.lottery_failure_description));
        dialog.setSubmitText(getString(R.string.lottery_failure_wait));
        dialog.setDateText(Html.fromHtml(getString(R.string.lottery_failure_retry)));
        dialog.setBackgroundRes(R.drawable.turntable_failure);
        // Not cancelable, so back-press cannot close it; the user has to pick between retry and
        // refund.
        dialog.setCancelable(false);
        dialog.setDismissListener(new ResultCallback() {
            @Override
            public void onResult(int button) {
                if (-9 == button) {
                    drawLottery();

                } else {
                    prizeAdapter.changeAssets(1, 1);
                }
            }
        });
        showDialog(dialog);
    }

    /**
     * Gatekeeper for a draw. The checks run in order: a draw already in progress (taps ignored),
     * no network (toast), too few coins, too few cards. The first failing check stops the draw.
     * Only when all pass are one coin and one card deducted locally and the request made, so a
     * refused draw costs nothing.
     */
    private void tryDraw() {
        if (prizeAdapter.isDrawing()) {
            return; // 正在摇奖,屏蔽点击
        }

        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(R.string.network_error_empty);
            return;
        }

        // 判断国币是否足够
        if (!prizeAdapter.hasEnoughCoins()) {
            PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
            dialog.setTitle(getString(R.string.lottery_not_enough_title_coins));
            dialog.setText(getString(R.string.lottery_not_enough_description_coins));
            dialog.setSubmitText(getString(R.string.lottery_not_enough_quests));
            dialog.setDateText(Html.fromHtml(getString(R.string.level_profit_known)));
            dialog.setBackgroundRes(R.drawable.turntable_notenough_coins);
            dialog.setCancelable(false);
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int button) {
                    // -8 scrolls the list to position 1; other buttons only close the dialog.
                    if (-8 == button) {
                        // 转向每日挑战
                        prizeList.smoothScrollToPosition(1);
                    }
                }
            });
            showDialog(dialog);
            return;
        }

        // 判断抽奖卡是否足够
        if (!prizeAdapter.hasEnoughCards()) {
            PunchLuckyPrizeDialog dialog = new PunchLuckyPrizeDialog();
            dialog.setTitle(getString(R.string.lottery_not_enough_title_cards));
            dialog.setText(getString(R.string.lottery_not_enough_description_cards));
            dialog.setSubmitText(getString(R.string.lottery_not_enough_card_quests));
            dialog.setDateText(Html.fromHtml(getString(R.string.level_profit_known)));
            dialog.setBackgroundRes(R.drawable.turntable_notenough_cards);
            dialog.setCancelable(false);
            dialog.setDismissListener(new ResultCallback() {
                @Override
                public void onResult(int button) {
                    if (-8 == button) {
                        // 转向每日挑战
                        prizeList.smoothScrollToPosition(1);
                    }
                }
            });
            showDialog(dialog);
            return;
        }

        // Deducted before the request so the counts update at once. showFailureDialog gives them
        // back if the user does not retry.
        prizeAdapter.changeAssets(-1, -1);
        drawLottery();
    }

    /**
     * Starts the wheel at a random speed and posts the draw. On success the data object goes to
     * the adapter's showDrawResult. A server error or a network failure goes to showFailureDialog,
     * which stops the wheel. The retry button also calls this method directly, so it must not
     * deduct assets itself.
     */
    private void drawLottery() {
        // The speed is uniform in [12, 15): a roll of 0.5 gives 0.5 * 3 + 12 = 13.5.
        float speed = (float)(Math.random() * 3) + 12;
        prizeAdapter.startDrawing(speed);
        RequestParams params = ApiConfig.createParams(this);
        HttpRequest.post(ApiConfig.drawLotteryUrl, params,
                new JsonResponseCallback("抽奖(LotteryLuckyActivity)") {
                    @Override
                    protected void onJsonSuccess(JSONObject jsonObject) {
                        if (ApiConfig.isSuccess(jsonObject)) {
                            prizeAdapter.showDrawResult(jsonObject.getJSONObject("data"));
                        } else {
                            onError(jsonObject.getIntValue("code"), jsonObject.getString("message"));
                        }
                    }

                    private void onError(int code, String error) {
                        showFailureDialog(error);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        showFailureDialog(msg);
                    }
                });
    }

    /**
     * Handles the two screens whose completion can finish a daily task. For 500, tasks are
     * refreshed whatever the result code, as long as the reading task is still open. For 510,
     * RESULT_OK is also required. Other codes go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (500 == requestCode) {
            if (!prizeAdapter.isReadingTaskDone()) {
                // 刷新任务信息
                refreshTaskStatus();
            }

        } else if (510 == requestCode) {
            if (!prizeAdapter.isRecommendTaskDone() && resultCode == RESULT_OK) {
                // 刷新任务信息
                refreshTaskStatus();
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Takes the full punch-in response as a string and first caches it for the day, so
     * checkStoragePermission can later read total_punchin_days from it. With no award, or
     * award_credits of "0", a toast is shown and the dialog dismissed. Otherwise the current
     * PunchSurpriseDialog shows the award and task status is reloaded.
     */
    private void onPunchSuccess(String responseData) {
        // 本地缓存签到数据
        PreferenceHelper.getInstance().saveDailyValue("punch_in_data", responseData, "punch_in_today");

        JSONObject todayJSON = JSON.parseObject(responseData).getJSONObject("data");
        PunchInToday today = todayJSON.toJavaObject(PunchInToday.class);
        // award_credits is compared as the string "0", so zero credits means a plain success toast
        // without the surprise view.
        if (today == null || "0".equals(today.award_credits)) {
            showToast(R.string.punch_in_success);
            dismissDialog();

        } else {
            DialogFragment dialog = getCurrentDialog();
            if (dialog != null && dialog instanceof PunchSurpriseDialog) {
                ((PunchSurpriseDialog)dialog).showSuccess(today);
            }

            // Reloading task status updates the tasks in the adapter; the zero-credit branch skips
            // this.
            refreshTaskStatus();
        }
    }

    /**
     * Acts only when the current dialog is a PunchSurpriseDialog; otherwise a failure shows
     * nothing beyond any toast already given.
     */
    private void showSurpriseFailure() {
        DialogFragment dialog = getCurrentDialog();
        if (dialog != null && dialog instanceof PunchSurpriseDialog) {
            ((PunchSurpriseDialog)dialog).showFailure();
        }
    }

    /**
     * Sends one "punchin" event through postCreditRecords, stamped with the time the record
     * carries. Success passes the whole response, serialised again, to onPunchSuccess. A server
     * error toasts its message if there is one, and a network failure runs the base handling. Both
     * then tell the surprise dialog to show failure.
     */
    private void punchIn(PunchInRecord record) {
        JSONArray records = new JSONArray();
        JSONObject punch = ApiConfig.buildEvent("punchin", record.getTimestamp());
        records.add(punch);

        postCreditRecords(records, new JsonResponseCallback("今日签到(LotteryLuckyActivity)") {
            @Override
            protected void onJsonSuccess(JSONObject jsonObject) {
                if (ApiConfig.isSuccess(jsonObject)) {
                    onPunchSuccess(jsonObject.toJSONString());
                } else {
                    onError(jsonObject.getIntValue("code"), jsonObject.getString("message"));
                }
            }

            private void onError(int code, String error) {
                if (!TextUtils.isEmpty(error)) {
                    showToast(error);
                }
                showSurpriseFailure();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showSurpriseFailure();
            }
        });
    }

    /**
     * Opens the punch-in surprise dialog only when a network is available. The record is stamped
     * before the dialog shows and stored in the listener. Result types 0 and 1 both punch in with
     * the record they carry, type 2 goes to the card-sharing path, and other types do nothing.
     */
    private void showPunchDialog() {
        if (!AppUtils.isNetworkAvailable(this)) {
            showToast(R.string.punch_in_failure_net);

        } else {
            ResultHandler<PunchInRecord> listener = new ResultHandler<PunchInRecord>() {
                @Override
                public void handleResult(int type, PunchInRecord item) {
                    if (type == 0) {
                        punchIn(item);

                    } else if (1 == type) {
                        punchIn(item);

                    } else if (2 == type) {
                        checkStoragePermission();
                    }
                }
            };
            PunchInRecord record = new PunchInRecord();
            record.stampNow();
            listener.setValue(record);

            PunchSurpriseDialog dialog = new PunchSurpriseDialog();
            dialog.setListener(listener);
            showDialog(dialog);
        }
    }

    /**
     * Shares a rendered punch card image to the WEIXIN_CIRCLE platform through the Umeng share
     * API. A negative position returns at once without tracking. Otherwise the event name carries
     * the position, so 2 gives "share_punch_card2". If that platform's app is not installed, a
     * toast is shown and no file is written.
     */
    private void sharePunchCard(int shareToPosition, Bitmap cardImage) {
        // 分享去向
        if (shareToPosition >= 0) {
            LogUtils.trackEvent(this, "share_punch_card" + shareToPosition);
        } else {
            return;
        }

        if (!UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            showToast(R.string.umeng_socialize_install_wx);
            return;
        }

        // The image goes to one fixed temp path, so each share overwrites the previous file, and
        // UMImage is built from that file.
        String desFilePath = StoragePaths.getFilePath("share_image_temp");
        BitmapUtils.saveBitmap(cardImage, desFilePath);

        ShareAction shareAction = new ShareAction(this);
        shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
        UMImage image = new UMImage(this, new File(desFilePath));
        shareAction.withMedia(image);
        // The share is recorded only from handleResult.
        shareAction.setCallback(new ShareCallback(null) {
            @Override
            public void handleResult(SHARE_MEDIA platform, KeyValue params) {
                // 分享签到卡数据给服务器
                recordCardShare();
            }
        }).share();
    }

    /**
     * Builds three card choices for the share dialog. The total-days and simple cards swap places
     * half the time, because a roll in [0, 10) is at least 5 with probability one half. The
     * summary card is always third. The chosen index and rendered bitmap come back through
     * handleResult, where the TypeTextView cache is cleared before sharing.
     */
    private void showPunchCardDialog(String totalDays) {
        LogUtils.trackEvent(this, "share_punch_card");

        List<DefaultPunchCardDialog.PunchCardItem> punchCards = new ArrayList<DefaultPunchCardDialog.PunchCardItem>();
        punchCards.add(new TotalDaysCard(totalDays));
        punchCards.add(new SimpleCard());
        double random = Math.random() * 10;
        if (random >= 5) {
            // remove(0) followed by add moves the first card to the end, so [total, simple]
            // becomes [simple, total].
            punchCards.add(punchCards.remove(0));
        }
        punchCards.add(new DaysSummaryCard(totalDays));
        DefaultPunchCardDialog dialog = new DefaultPunchCardDialog();
        dialog.setItems(punchCards);
        dialog.setCallback(new ResultHandler<Bitmap>() {
            @Override
            public void handleResult(int type, Bitmap image) {
                TypeTextView.clearCache();
                sharePunchCard(type, image);
            }
        });
        showDialog(dialog);
    }

    /**
     * Called from the share callback. The credit event is posted only while isDatedToday reports
     * false for the punch card key, and only a success response reloads task status. The event
     * time is in seconds: currentTimeMillis divided by 1000.
     */
    private void recordCardShare() {
        LogUtils.trackEvent(this, "shared_punch_card");

        // 签到卡每天只有一次分享
        if (!PreferenceHelper.getInstance().isDatedToday("punch_card_today", "yyyy-MM-dd")) {
            JSONArray records = new JSONArray();
            JSONObject share = ApiConfig.buildEvent("share_punchin_card", System.currentTimeMillis() / 1000L);
            records.add(share);

            postCreditRecords(records, new JsonResponseCallback("分享签到卡(LotteryLuckyActivity)") {
                @Override
                protected void onJsonSuccess(JSONObject jsonObject) {
                    if (ApiConfig.isSuccess(jsonObject)) {
                        refreshTaskStatus();
                    }
                }
            });
        }
    }

    /** 检查当前App的存储权限 */
    private void checkStoragePermission() {
        // Used by both share entry points. When a rationale should be shown, only a toast appears
        // and no request is made. When the permission is otherwise absent, a toast is shown and a
        // request with code 0 follows. With the permission granted, the card dialog opens only if
        // today's punch-in response is cached, so nothing happens before today's punch-in.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast(R.string.permission_storage);

        } else if (!AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast(R.string.permission_storage);
            ActivityCompat.requestPermissions(this,
                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);

        } else {
            String json = PreferenceHelper.getInstance().getDatedValue("punch_in_data", "punch_in_today");
            if (!TextUtils.isEmpty(json)) {
                PunchInToday today = JSON.parseObject(json).getObject("data", PunchInToday.class);
                // total_punchin_days is passed on as a string for the card texts.
                showPunchCardDialog(String.valueOf(today.total_punchin_days));
            }
        }
    }

    /**
     * Fetches today's task status. Only a success response is used: its data is cached under a
     * daily key and pushed to the adapter. An error response is ignored, and a failure gets only
     * the base callback's handling.
     */
    private void refreshTaskStatus() {
        RequestParams params = ApiConfig.createParams(this);
        HttpRequest.get(ApiConfig.todayActionStatsUrl, params,
                new JsonResponseCallback("签到任务状态(FoundationViewFragment)") {
                    @Override
                    protected void onJsonSuccess(JSONObject json) {
                        if (!ApiConfig.isSuccess(json)) {
                            return;
                        }
                        JSONObject jsonObject = json.getJSONObject("data");
                        // These keys must stay in step with the getDatedValue call in
                        // restoreTaskStatus.
                        PreferenceHelper.getInstance().saveDailyValue("punch_in_status",
                                jsonObject.toJSONString(), "punch_status_day");
                        prizeAdapter.setTaskStatus(jsonObject);
                    }
                });
    }

    private void restoreTaskStatus() {
        // Uses the cached status when one exists for the current day, which saves a request at
        // startup. When the dated lookup is empty, the server is asked instead.
        String json = PreferenceHelper.getInstance().getDatedValue("punch_in_status", "punch_status_day");
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JSON.parseObject(json);
            prizeAdapter.setTaskStatus(jsonObject);

        } else {
            // 请求服务器任务状态
            refreshTaskStatus();
        }
    }

    /**
     * Shared sender for the punch-in and card-share credit events. The records array is sent as
     * one JSON string in the "records" form field, and the caller's callback handles the reply.
     */
    private void postCreditRecords(JSONArray records, JsonResponseCallback callback) {
        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("records", records.toJSONString());
        HttpRequest.post(ApiConfig.creditRecordUrl, params, callback);
    }

}
