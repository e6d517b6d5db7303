/*
 * Drives the home screen on top of the base home fragment: a WebView showing the management route,
 * a RecyclerView of banners, a recommended article and user counts, and a punch-in layer with card
 * sharing. Loading is a chain of HTTP requests, each started from the previous one's onFinish:
 * banners, recommendation, user profile, unread messages, then personal counts. Adapter taps
 * arrive as numeric action codes in onItemClick, and screens opened for a result report back by
 * request code. Credit events go out as a JSON array in the records form field; once-a-day ones
 * set a dated preference key only after the server accepts them.
 */
package com.nortator.academe.activity.homepage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.activity.capture.CaptureCommitActivity;
import com.nortator.academe.activity.character.CharacterRecognitionActivity;
import com.nortator.academe.activity.information.ReadingInformationActivity;
import com.nortator.academe.activity.information.RecommendationActivity;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.member.homepage.HomePageInformation;
import com.nortator.academe.member.homepage.HomePageUser;
import com.nortator.academe.member.homepage.PunchCalendarDay;
import com.nortator.academe.activity.launcher.PunchDay;
import com.nortator.academe.activity.launcher.PunchInToday;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.adapter.ItemClickListener;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.util.StoragePaths;
import com.nortator.share.KeyValue;
import com.nortator.share.ShareCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeFragment extends com.nortator.academe.activity.home.HomeFragment implements ItemClickListener<HomePageAdapter.AdapterItem> {

    /**
     * Created lazily by createIndexAdapter and reused after that; onResume, onActivityResult and
     * the load callbacks dereference it, so the base class must have built the index list first.
     */
    private HomePageAdapter adapter;

    /**
     * Runs on first display: it points the WebView at the management route, then starts the
     * request chain that ends in loadUserInfo.
     */
    @Override
    protected void onLazyLoad() {
        WebView webView = getWebView();
        String loading = ApiConfig.buildRoute(null, ApiConfig.WebRoute.MANAGE);
        webView.loadUrl(loading);
        // 加载Banner
        loadBanners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 500 pairs with the reading screen started from action 300. That screen
        // returns the possibly updated information as JSON under the PATH extra, and it replaces
        // the adapter's copy.
        if (500 == requestCode && null != data) {
            String json = data.getStringExtra("extra.nortator.Academe.PATH");
            HomePageInformation page = JSON.parseObject(json, HomePageInformation.class);
            adapter.updateInformation(page);
            return;
        }
        // A capture result with RESULT_OK hands its PATH extra to CaptureCommitActivity under the
        // MODE key. That screen's own result comes back here as 131, which has no branch of its
        // own and goes to the base class.
        if (10000 == requestCode && Activity.RESULT_OK == resultCode) {
            String path = data.getStringExtra("extra.nortator.Academe.PATH");
            Intent intent = new Intent(getActivity(), CaptureCommitActivity.class);
            intent.putExtra("extra.nortator.Academe.Document.MODE", path);
            startActivityForResult(intent, 131);
            return;
        }
        // Code 3120 returns a page to open: a title and URL. An empty URL is ignored, but the
        // branch still returns, so the base class never sees this code.
        if (3120 == requestCode && null != data) {
            String title = data.getStringExtra("extra.Academe.Web.TITLE");
            String article = data.getStringExtra("extra.Academe.Web.URL");
            if (!TextUtils.isEmpty(article)) {
                openPage(article, title);
            }
            return;
        }
        // Any result for 3085 refreshes the token, whatever the result code or data.
        if (3085 == requestCode) {
            refreshToken(null);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Posts the per_day_active event at most once per calendar day. The check uses the
        // punch_active_today key in yyyy-MM-dd form, so a second create on the same day skips the
        // request.
        super.onCreate(savedInstanceState);
        PreferenceHelper preference = PreferenceHelper.getInstance();
        if (!preference.isDatedToday("punch_active_today", "yyyy-MM-dd")) {
            JSONArray events = new JSONArray();
            events.add(ApiConfig.buildEvent("per_day_active", System.currentTimeMillis() / 1000));
            postRecords(events, new JsonResponseCallback("每日活跃(HomeBasicFragment)") {
                @Override
                protected void onJsonSuccess(JSONObject bundle) {
                    // The day is marked only after checkResponse passes. A failed or rejected post
                    // is retried on the next onCreate that day.
                    if (checkResponse(bundle)) {
                        PreferenceHelper preference = PreferenceHelper.getInstance();
                        preference.putDatedValue("punch_active_today", "yyyy-MM-dd");
                        JSONObject data = bundle.getJSONObject("data");
                        showAwardFromJson(data, getString(R.string.surprise_increase_active));
                    }
                }
            });
        }
    }

    @Override
    public void openDebugOptions() {
        // With logging enabled, the debug entry opens the character recognition screen instead of
        // the base class options.
        if (LogUtils.isEnabled()) {
            Intent intent = new Intent(getActivity(), CharacterRecognitionActivity.class);
            startActivity(intent);
        } else {
            super.openDebugOptions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the recommendation only once information has been shown. That restarts the rest
        // of the chain too, so the profile, unread count and personal counts are refreshed on
        // every later resume.
        if (adapter.hasInformation()) {
            loadRecommendation();
        }
    }

    /**
     * The first layer that handles the press wins, so order matters. With the drawer and punch
     * layer both open, one press closes only the drawer. The web history is only stepped back when
     * the index layer is not showing.
     */
    @Override
    public boolean onBackPressed() {
        // 侧边栏
        if (closeDrawerIfOpen()) {
            return false;
        }
        // 打卡面板
        if (hidePunchLayer()) {
            return false;
        }
        // 首页
        if (isIndexShown()) {
            return true;
        }
        // 网页后退
        if (goBackFromWeb()) {
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onItemClick(int action, HomePageAdapter.AdapterItem item) {
        // 查看资料包
        if (120 == action) {
            LogUtils.trackEvent(getActivity(), "index_upload");
            String title = getString(R.string.home_index_direction_upload);
            String docs = ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.UPLOAD);
            openPage(docs, title);

            WebView webView = getWebView();
            webView.clearHistory();
            return;
        }
        // Advertise
        if (200 == action) {
            LogUtils.trackEvent(getActivity(), "index_banner");
            handleBannerClick(item);
            return;
        }
        // 资讯 - 阅读资讯
        if (300 == action) {
            if (null != adapter.getInformation()) {
                LogUtils.trackEvent(getActivity(), "index_recommend");
                Intent intent = new Intent(getActivity(), ReadingInformationActivity.class);
                intent.putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(adapter.getInformation()));
                startActivityForResult(intent, 500);
            }
            return;
        }
        // 资讯 - 其它推荐文章
        if (310 == action) {
            LogUtils.trackEvent(getActivity(), "index_recommend_article");
            Intent intent = new Intent(getActivity(), RecommendationActivity.class);
            startActivity(intent);
            return;
        }
        // 签到
        if (400 == action) {
            LogUtils.trackEvent(getActivity(), "index_punch");
            setPunchLayerVisibility(View.VISIBLE);
            return;
        }
        // 邀请同学
        if (520 == action) {
            String title = getString(R.string.home_header_profile_friend);
            String path = String.format(ApiConfig.inviteCodeUrl, MemberManager.getInstance().getMember().invite_code);
            openMenuPage(path, title, "index_invite");
            return;
        }
        // 我的账户
        if (510 == action) {
            String title = getString(R.string.home_header_profile_account);
            String path = ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.SETTING);
            openMenuPage(path, title, "index_data");
            return;
        }
        // 我的课币
        if (110 == action) {
            String url = ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.COINS);
            String title = getString(R.string.home_header_profile_gold);
            openMenuPage(url, title, "index_gold");
            return;
        }
        // This is the last case, so it needs no return; unknown actions do nothing.
        if (410 == action) {
            String title = getString(R.string.home_index_direction_luck);
            openMenuPage(ApiConfig.tryLuckUrl, title, "index_luck");
        }
    }

    /**
     * 每日打卡
     */
    @Override
    public void onPunchDaySubmitted(PunchDay punchDay) {
        // Posts a single punchin event stamped with the punch day's own creation time rather than
        // the current clock.
        RequestParams params = ApiConfig.createParams(this);
        JSONArray events = new JSONArray();
        events.add(ApiConfig.buildEvent("punchin", punchDay.getCreate()));
        params.addFormDataPart("records", events.toJSONString());

        HttpRequest.post(ApiConfig.creditRecordUrl, params, new JsonResponseCallback("今日签到(HomeBasicFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                // On success the whole response is cached as today's punch-in data. The data
                // object is bound with true, and a failed request only shows a retry toast.
                if (checkResponse(json)) {
                    PreferenceHelper preference = PreferenceHelper.getInstance();
                    preference.saveDailyValue("punch_in_data", json.toJSONString(),
                            "punch_in_today");
                    JSONObject data = json.getJSONObject("data");
                    getPunchManager().bindData(data, true);
                }
            }

            @Override
            public void onFailure(int status, String content) {
                super.onFailure(status, content);
                showToast(R.string.punch_in_retry);
            }
        });
    }

    /**
     * 学术补签
     */
    @Override
    public void fillMissedDay(final PunchCalendarDay day) {
        // Seconds since the epoch stored in an int, sent as the created form field next to the
        // missed date.
        int created = (int) (System.currentTimeMillis() / 1000);
        RequestParams params = ApiConfig.createParams(this);
        // The date is sent as yyyy-MM-dd in ASCII digits, e.g. "2020-03-07".
        params.addFormDataPart("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getDate()));
        params.addFormDataPart("created", created);
        HttpRequest.post(ApiConfig.fillPunchGapUrl, params, new JsonResponseCallback("学术补签(HomeBasicFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                // The response is cached before the isAdded check, so today's punch-in data is
                // updated even if the fragment was detached meanwhile. Only the UI binding and the
                // luck dialog need it attached.
                if (checkResponse(json)) {
                    JSONObject data = json.getJSONObject("data");
                    PreferenceHelper preference = PreferenceHelper.getInstance();
                    preference.saveDailyValue("punch_in_data", json.toJSONString(),
                            "punch_in_today");
                    PunchInToday value = data.toJavaObject(PunchInToday.class);
                    if (isAdded()) {
                        if (null != value) {
                            getPunchManager().bindPunchIn(value, day);
                            // 弹出幸运抽奖弹框
                            if (!TextUtils.isEmpty(value.try_luck_url)) {
                                showLuckDialog(value.try_luck_url);
                            }
                        }
                    }
                } else {
                    // On rejection the server's message is shown when present; an empty or missing
                    // message leaves the failure silent.
                    String error = json.getString("message");
                    if (!TextUtils.isEmpty(error)) {
                        showToast(error);
                    }
                }
            }
        });
    }

    /**
     * 通过微信朋友圈分享成果卡图片
     *
     * @param tag    标志值
     * @param bitmap 图片
     */
    @Override
    public void shareAchievementCard(final String tag, Bitmap bitmap) {
        // Sharing targets only SHARE_MEDIA.WEIXIN_CIRCLE. Without that app, a toast is shown and
        // nothing is saved or tracked.
        boolean install = UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
        if (!install) {
            showToast(R.string.umeng_socialize_install_wx);
            return;
        }
        LogUtils.trackEvent(getActivity(), "share_achievement_card");

        // The bitmap is written to the share_image_temp path before sharing. onPunchCardChosen
        // writes the same path, so each share overwrites the previous image.
        String target = StoragePaths.getFilePath("share_image_temp");
        BitmapUtils.saveBitmap(bitmap, target);
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(getActivity(), new File(target)))
                .setCallback(new ShareCallback(null) {
                    @Override
                    public void handleResult(SHARE_MEDIA platform, KeyValue data) {
                        LogUtils.trackEvent(getActivity(), "shared_achievement_card");
                        reportShareAchievementCard(tag);
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        runJavascript(buildJsCall(tag, "0"));
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable e) {
                        runJavascript(buildJsCall(tag, "0"));
                    }
                }).share();
    }

    @Override
    public void onPunchCardChosen(int position, Bitmap bitmap) {
        // A negative position means no card was chosen. The attach check comes before any
        // getActivity call, which the install check and tracking both need.
        if (position < 0) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        boolean install = UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE);
        if (!install) {
            showToast(R.string.umeng_socialize_install_wx);
            return;
        }
        // The tracking event name carries the card index, e.g. position 2 gives
        // "share_punch_card2".
        LogUtils.trackEvent(getActivity(), "share_punch_card" + position);

        String target = StoragePaths.getFilePath("share_image_temp");
        BitmapUtils.saveBitmap(bitmap, target);
        new ShareAction(getActivity()).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(new UMImage(getActivity(), new File(target)))
                .setCallback(new ShareCallback(null) {
                    @Override
                    public void handleResult(SHARE_MEDIA platform, KeyValue data) {
                        LogUtils.trackEvent(getActivity(), "shared_punch_card");
                        reportSharePunchCard();
                    }
                }).share();
    }

    @Override
    public void sharePunchCard() {
        // Storage permission is needed because the card is saved to a file before sharing. If a
        // rationale is due, only a toast is shown and nothing is requested. If permission is
        // simply missing, a toast is shown and it is requested with request code 0. Card choice
        // opens only when permission is already held.
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast(R.string.permission_storage);
        } else if (!AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showToast(R.string.permission_storage);
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        } else {
            LogUtils.trackEvent(getActivity(), "dialog_punch_share");
            choosePunchCard(getPunchManager().getShareCards());
        }
    }

    /**
     * 上报分享成果卡
     */
    private void reportShareAchievementCard(final String tag) {
        // Same records format as the other credit posts, with the current time in seconds as the
        // event time.
        RequestParams params = ApiConfig.createParams(this);
        JSONArray events = new JSONArray();
        events.add(ApiConfig.buildEvent("share_achiv_card", System.currentTimeMillis() / 1000));
        params.addFormDataPart("records", events.toJSONString());
        HttpRequest.post(ApiConfig.creditRecordUrl, params, new JsonResponseCallback("分享成果卡(HomeBasicFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                // The page is told "1" only when checkResponse passes; a rejection or a transport
                // failure sends "0". The same tag is echoed back so the page can match the reply.
                if (checkResponse(json)) {
                    runJavascript(buildJsCall(tag, "1"));

                    JSONObject data = json.getJSONObject("data");
                    String message = getString(R.string.surprise_increase_achievement_card);
                    showAwardOrSuccess(data, message);
                } else {
                    runJavascript(buildJsCall(tag, "0"));
                }
            }

            @Override
            public void onFailure(int status, String content) {
                super.onFailure(status, content);
                runJavascript(buildJsCall(tag, "0"));
            }
        });
    }

    /**
     * 分享打卡成功
     */
    private void reportSharePunchCard() {
        // At most one credited punch-card share per day, keyed by punch_card_today. Later shares
        // that day still go out but post nothing. The key is set only after the server accepts, so
        // a failed post can be retried by sharing again.
        PreferenceHelper preference = PreferenceHelper.getInstance();
        if (!preference.isDatedToday("punch_card_today", "yyyy-MM-dd")) {
            RequestParams params = ApiConfig.createParams(this);
            JSONArray events = new JSONArray();
            events.add(ApiConfig.buildEvent("share_punchin_card", System.currentTimeMillis() / 1000));
            params.addFormDataPart("records", events.toJSONString());
            HttpRequest.post(ApiConfig.creditRecordUrl, params, new JsonResponseCallback("分享签到卡(HomeBasicFragment)") {
                @Override
                protected void onJsonSuccess(JSONObject json) {
                    if (checkResponse(json)) {
                        PreferenceHelper preference = PreferenceHelper.getInstance();
                        preference.putDatedValue("punch_card_today", "yyyy-MM-dd");

                        JSONObject data = json.getJSONObject("data");
                        String message = getString(R.string.surprise_increase_punch_card);
                        showAwardOrSuccess(data, message);
                    }
                }
            });
        }
    }

    /**
     * {@inheritDoc}
     * <p/>
     * 1、重新加载管理页
     * 2、清除URL记录
     * 3、刷新用户资料
     */
    @Override
    public void showIndexLayer() {
        // Going back to the index reloads the management route and clears its history.
        // loadUserProfile then refreshes the profile, unread count and personal counts, but not
        // the banners or recommendation.
        super.showIndexLayer();
        WebView webView = getWebView();
        String refresh = ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.MANAGE);
        webView.loadUrl(refresh);
        webView.clearHistory();
        loadUserProfile();
    }

    @Override
    public boolean hidePunchLayer() {
        // The profile chain is refreshed only when the base class actually hid an open punch
        // layer. The boolean is passed through so onBackPressed can tell whether the press was
        // used.
        boolean hide = super.hidePunchLayer();
        // 从打卡面板切换
        if (hide) {
            loadUserProfile();
            return true;
        }
        return false;
    }

    @Override
    public RecyclerView.Adapter createIndexAdapter() {
        // Returns the same instance on every call, so the field and the RecyclerView always share
        // one adapter.
        if (null == adapter) {
            adapter = new HomePageAdapter(this);
        }
        return adapter;
    }

    private void loadBanners() {
        RequestParams params = ApiConfig.createParams(this);
        // Head of the load chain, started by onLazyLoad.
        HttpRequest.get(ApiConfig.bannersUrl, params, new JsonResponseCallback("动态首页(HomeBasicFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                // isAdded is required because adapter.loadBanners takes getActivity, which is null
                // once the fragment is detached.
                if (checkResponse(json) && isAdded()) {
                    JSONObject data = json.getJSONObject("data");
                    JSONArray content = data.getJSONArray("banners");
                    adapter.loadBanners(getActivity(), content);
                }
            }

            @Override
            public void onFinish() {
                // The next step starts from onFinish rather than onJsonSuccess, so a rejected
                // banner response still moves on to the recommendation.
                if (isAdded()) {
                    loadRecommendation();
                }
            }
        });
    }

    private void loadRecommendation() {
        RequestParams params = ApiConfig.createParams(this);
        HttpRequest.get(ApiConfig.recommendedUrl, params, new JsonResponseCallback("今日推荐(HomeBasicFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                if (checkResponse(json)) {
                    JSONObject data = json.getJSONObject("data");
                    // Converting before the isAdded check is harmless; the adapter only takes a
                    // non-null page while the fragment is attached.
                    HomePageInformation page = data.toJavaObject(HomePageInformation.class);
                    if (isAdded()) {
                        if (null != page) {
                            adapter.updateInformation(page);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                if (isAdded()) {
                    loadUserProfile();
                }
            }
        });
    }

    private void loadUserProfile() {
        RequestParams params = ApiConfig.createParams(this);
        // Saves the member even when the fragment is detached, since MemberManager doesn't depend
        // on the view. Later steps such as the invite link read the member from there.
        HttpRequest.get(ApiConfig.userInfoUrl, params, new JsonResponseCallback("首页用户资料(HomeBasicFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                if (checkResponse(json)) {
                    JSONObject data = json.getJSONObject("data");
                    Member member = data.toJavaObject(Member.class);
                    MemberManager.getInstance().saveMember(member);
                }
            }

            @Override
            public void onFinish() {
                if (isAdded()) {
                    loadUnreadMessages();
                }
            }
        });
    }

    /**
     * Last link of the chain, asking only for the listed count keys from the personal count
     * endpoint.
     */
    private void loadUserInfo() {
        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("keys", "document_number,gold_number,punch_in_days,is_finish_personal_profile,today_punch_in");
        HttpRequest.get(ApiConfig.personalCountUrl, params, new JsonResponseCallback("首页用户信息(HomeBasicFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                if (checkResponse(json)) {
                    JSONObject data = json.getJSONObject("data");
                    HomePageUser user = data.toJavaObject(HomePageUser.class);
                    if (null != user) {
                        // The user is stamped with onCreateDate and cached as JSON under
                        // home_index_user_info before the adapter is touched. The cache is written
                        // even when the fragment is detached.
                        user.date = user.onCreateDate();
                        PreferenceHelper preference = PreferenceHelper.getInstance();
                        preference.putUtilsString("home_index_user_info", JSON.toJSONString(user));
                        if (isAdded()) {
                            adapter.updateUser(user);
                        }
                    }
                }
            }
        });
    }

    private void loadUnreadMessages() {
        RequestParams params = ApiConfig.createParams(this);
        HttpRequest.get(ApiConfig.unreadCountUrl, params, new JsonResponseCallback("未读消息(HomeBasicFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                if (checkResponse(json)) {
                    JSONObject data = json.getJSONObject("data");
                    // getIntValue yields 0 when "all" is absent, which clears the badge. With a
                    // count of 3, the notify count becomes 3 and the navigation item's badge is
                    // turned on.
                    int count = data.getIntValue("all");
                    setNotifyCount(count);
                    List<Integer> list = new ArrayList<>();
                    list.add(R.id.foundation_index_navigation);
                    updateBadges(count > 0, list);
                }
            }

            @Override
            public void onFinish() {
                if (isAdded()) {
                    loadUserInfo();
                }
            }
        });
    }

    private void handleBannerClick(HomePageAdapter.AdapterItem item) {
        // native_direct hands the action to dispatchMessage with empty params, and spa_direct
        // opens the action as a hash route on the current URL. Any other type clears the page bar
        // and opens the item's own URL.
        if ("native_direct".equals(item.getActionType())) {
            dispatchMessage(item.getAction(), new JSONObject());
        } else if ("spa_direct".equals(item.getActionType())) {
            String url = ApiConfig.buildHashUrl(getCurrentUrl(), item.getAction());
            openPage(url, item.getTitle());
        } else {
            clearPageBar();
            openPage(item.getUrl(), item.getTitle());
        }
    }

    /**
     * Wraps the events in the records form field and posts them to the credit record endpoint, the
     * same request the other credit posts build inline.
     */
    private void postRecords(JSONArray events, JsonResponseCallback callback) {
        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("records", events.toJSONString());
        HttpRequest.post(ApiConfig.creditRecordUrl, params, callback);
    }
}
