/*
 * Runs the home screen: a web view showing the manage page, plus a list adapter for banners,
 * today's recommendation and user info. Loading is a chain of requests: banners, then today's
 * recommendation, then the member profile, then unread messages, then home user info. Each step
 * starts in the previous step's onFinish and only while the fragment is attached. onResume and
 * refresh re-enter the chain at today's recommendation. Punch-in, supplementary punch and card
 * sharing post to the server. The daily-active and punch-card-share records are limited to one a
 * day by date marks in PreferenceCache, and activity results are routed by request code.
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

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.activity.capture.CaptureCommitActivity;
import com.nortator.academe.activity.character.CharacterRecognitionActivity;
import com.nortator.academe.activity.foundation.FoundationViewFragment;
import com.nortator.academe.activity.information.ReadingInformationActivity;
import com.nortator.academe.activity.information.RecommendationActivity;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.member.homepage.HomePageInformation;
import com.nortator.academe.member.homepage.HomePageUser;
import com.nortator.academe.member.homepage.PunchDay;
import com.nortator.academe.member.homepage.PunchInfo;
import com.nortator.academe.member.homepage.PunchInToday;
import com.nortator.academe.network.ApiUrls;
import com.nortator.academe.network.JsonCallback;
import com.nortator.base.listener.ItemClickListener2;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.BitmapSaver;
import com.nortator.base.util.DebugLog;
import com.nortator.base.util.FileUtils;
import com.nortator.base.util.PreferenceCache;
import com.nortator.share.ShareCallback;
import com.nortator.share.ShareResource;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HomeBasicFragment extends FoundationViewFragment implements
    ItemClickListener2<HomeBannerAdapter.BannerItem> {

  /**
   * Created lazily in getAdapter; every callback below that updates banners, the recommendation or
   * user info writes through this one instance.
   */
  private HomeBannerAdapter adapter;

  /**
   * Passes null as the base URL, unlike refresh, which builds on the current page URL. It then
   * starts the request chain at the banners step.
   */
  @Override protected void onLazyLoad() {
    getWebView().loadUrl(ApiUrls.buildUrl(null, ApiUrls.ApiCoinType.MANAGE));
    loadBanners();
  }

  /**
   * Request code 500 returns from the recommendation reader, 10000 returns a path that is
   * forwarded to the commit screen under code 131, 3120 carries a web action and 3085 refreshes
   * the token. Any other code goes to the superclass.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    if (500 == requestCode && data != null) {
      showRatingDialog("reading_information", 2);
      // The extra holds the recommendation as a JSON string (see type 300 in onItemClick), which
      // is parsed back and shown in the list.
      String path = data.getStringExtra("extra.nortator.Academe.PATH");
      adapter.updateRecommend(JSON.parseObject(path, HomePageInformation.class));
    } else if (10000 == requestCode && Activity.RESULT_OK == resultCode) {
      Intent intent = new Intent(getActivity(), CaptureCommitActivity.class);
      // The returned path is passed on under the document-mode key, not the path key.
      intent.putExtra("extra.nortator.Academe.Document.MODE", data.getStringExtra("extra.nortator.Academe.PATH"));
      startActivityForResult(intent, 131);
    } else if (3120 == requestCode && data != null) {
      String action = data.getStringExtra("extra.Academe.Web.ACTION");
      if (!TextUtils.isEmpty(action)) {
        handleWebAction(action, data);
      }
    } else if (3085 == requestCode) {
      refreshToken(null);
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Posts per_day_active only if no mark for the current yyyy-MM-dd day exists. The mark is set
    // only after the server accepts the record, so a failed post is retried on a later onCreate
    // the same day.
    if (!PreferenceCache.getInstance().isToday("punch_active_today", "yyyy-MM-dd")) {
      JSONArray records = new JSONArray();
      // Record timestamps are Unix seconds.
      records.add(ApiUrls.buildRecord("per_day_active", System.currentTimeMillis() / 1000));
      postPunchRecords(records, new JsonCallback("每日活跃(HomeBasicFragment)") {
        @Override protected void onSuccess(JSONObject raw) {
          if (checkResponse(raw)) {
            PreferenceCache.getInstance().markToday("punch_active_today", "yyyy-MM-dd");
            JSONObject data = raw.getJSONObject("data");
            showAward(data, getString(R.string.surprise_increase_active));
          }
        }
      });
    }
  }

  @Override public void buildErrorResponse() {
    // In debug builds the error path opens character recognition instead of the superclass
    // handling.
    if (DebugLog.isDebug()) {
      Intent intent = new Intent(getActivity(), CharacterRecognitionActivity.class);
      startActivity(intent);
    } else {
      super.buildErrorResponse();
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Re-entering at today's recommendation also refreshes the profile, unread count and user info
    // through the onFinish chain, but not the banners.
    loadTodayRecommend();
  }

  @Override public boolean isInteractive() {
    // Interactive only when not loading and handleLoggedIn returns false. Then native mode is
    // enough; otherwise it must not be SPA mode and the superclass must agree. Because
    // handleLoggedIn is called here, a true result also starts loadMemberProfile as a side effect.
    return !isLoading() && !handleLoggedIn() && (isNativeMode() || (!isSpaMode() && super.isInteractive()));
  }

  /**
   * Handles a web action returned under request 3120. open_url needs a non-empty URL, open_native
   * passes the URL unchecked, and open_spa joins the URL to the current page URL. Any other
   * non-empty action opens the upgrade page.
   */
  private void handleWebAction(String action, Intent data) {
    if ("open_url".equals(action)) {
      String title = data.getStringExtra("extra.Academe.Web.TITLE");
      String path = data.getStringExtra("extra.Academe.Web.URL");
      if (!TextUtils.isEmpty(path)) {
        loadAndOpen(path, title);
      }
    } else if ("open_native".equals(action)) {
      onNativeView(data.getStringExtra("extra.Academe.Web.URL"));
    } else if ("open_spa".equals(action)) {
      String title = data.getStringExtra("extra.Academe.Web.TITLE");
      String path = data.getStringExtra("extra.Academe.Web.URL");
      loadAndOpen(ApiUrls.buildSpaUrl(getUrl(), path), title);
    } else {
      loadAndOpen(ApiUrls.APP_UPGRADE_URL, getString(R.string.app_upgrade_tips));
    }
  }

  /**
   * type says what was clicked. 120 opens the upload page and clears web history, 200 is a banner,
   * 300 opens the reader for the current recommendation with result code 500, and 310 opens the
   * recommendation list. 400 calls onResultCode(0), while 520, 510, 110 and 410 pass a URL, title
   * and tracking event to fetchOssToken. Any other type does nothing.
   */
  @Override public void onItemClick(int type, HomeBannerAdapter.BannerItem value) {
    if (120 == type) {
      DebugLog.trackEvent(getActivity(), "index_upload");
      String path = getString(R.string.home_index_direction_upload);
      loadAndOpen(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.UPLOAD), path);
      getWebView().clearHistory();
    } else if (200 == type) {
      DebugLog.trackEvent(getActivity(), "index_banner" + value.getIndex());
      handleBannerClick(value);
    } else if (300 == type) {
      // Ignored while no recommendation has loaded yet.
      if (adapter.getRecommend() != null) {
        DebugLog.trackEvent(getActivity(), "index_recommend");
        Intent intent = new Intent(getActivity(), ReadingInformationActivity.class);
        intent.putExtra("extra.nortator.Academe.PATH", JSON.toJSONString(adapter.getRecommend()));
        startActivityForResult(intent, 500);
      }
    } else if (310 == type) {
      DebugLog.trackEvent(getActivity(), "index_recommend_article");
      startActivity(new Intent(getActivity(), RecommendationActivity.class));
    } else if (400 == type) {
      DebugLog.trackEvent(getActivity(), "index_punch");
      onResultCode(0);
    } else if (520 == type) {
      // The member's invite_code is formatted into the invite URL template.
      fetchOssToken(String.format(ApiUrls.INVITE_FRIEND_URL, MemberManager.getInstance().getMember().invite_code), getString(R.string.home_header_profile_friend), "index_invite");
    } else if (510 == type) {
      fetchOssToken(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.SETTING), getString(R.string.home_header_profile_account), "index_data");
    } else if (110 == type) {
      fetchOssToken(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.COINS), getString(R.string.home_header_profile_gold), "index_gold");
    } else if (410 == type) {
      String title = getString(R.string.home_index_direction_luck);
      fetchOssToken(ApiUrls.STUDY_LUCK_URL, title, "index_luck");
    }
  }

  /**
   * Posts one punchin record stamped with the target day's create value. On success the whole raw
   * response is cached under punch_in_data and fed to the punch info, and a seven-day streak
   * triggers the rating prompt.
   */
  @Override public void punchIn(final PunchDay target) {
    RequestParams params = ApiUrls.buildParams(this);
    JSONArray records = new JSONArray();
    records.add(ApiUrls.buildRecord("punchin", target.getCreate()));
    params.addFormDataPart("records", records.toJSONString());

    HttpRequest.post(ApiUrls.PUNCH_RECORDS_URL, params, new JsonCallback("今日签到(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        if (checkResponse(raw)) {
          PreferenceCache.getInstance().saveData("punch_in_data", raw.toJSONString(), "punch_in_today");
          getPunchInfo().update(raw.toJSONString(), true);
          if (getPunchInfo().isKeepSeven()) {
            showRatingDialog("punch_keeps_seven", 0);
          }
        }
      }

      @Override public void onFailure(int errorCode, String msg) {
        // Default failure handling runs before the retry toast.
        super.onFailure(errorCode, msg);
        showToastRes(R.string.punch_in_retry);
      }
    });
  }

  /**
   * Requests a supplementary punch for the day held in punchInfo. It sends that day as yyyy-MM-dd
   * and the current time in Unix seconds as created.
   */
  @Override public void supplementPunch(final PunchInfo punchInfo) {
    int created = (int) (System.currentTimeMillis() / 1000);
    RequestParams params = ApiUrls.buildParams(this);
    // Locale.US keeps the date digits ASCII whatever the device locale, so the server always
    // receives the form yyyy-MM-dd.
    params.addFormDataPart("date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(punchInfo.getDate()));
    params.addFormDataPart("created", created);
    HttpRequest.post(ApiUrls.PUNCH_SUPPLEMENT_URL, params, new JsonCallback("学术补签(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        if (checkResponse(raw)) {
          JSONObject data = raw.getJSONObject("data");
          // Cached even when the fragment is detached; the punch info and luck dialog below are
          // updated only while attached.
          PreferenceCache.getInstance().saveData("punch_in_data", raw.toJSONString(), "punch_in_today");
          PunchInToday punchInToday = data.toJavaObject(PunchInToday.class);
          if (isAdded() && punchInToday != null) {
            getPunchInfo().apply(punchInToday, punchInfo);
            // The luck dialog appears only when the server returns a non-empty try_luck_url.
            if (!TextUtils.isEmpty(punchInToday.try_luck_url)) {
              showLuckDialog(punchInToday.try_luck_url);
            }
          }
          // Skips the message toast, which is only for rejected responses.
          return;
        }
        // A rejected response shows the server's message if it has one, and otherwise fails
        // silently.
        String message = raw.getString("message");
        if (!TextUtils.isEmpty(message)) {
          showToast(message);
        }
      }
    });
  }

  /**
   * Shares the rendered achievement card to WEIXIN_CIRCLE after checking that the app is
   * installed. The bitmap is saved to a temp file and shared as a file. Success posts the share
   * record through unbindQq, which reports flag with 1 or 0, while cancel and error report flag
   * with 0 directly.
   */
  @Override public void onImageReady(final String flag, Bitmap data) {
    if (!(UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE))) {
      showToastRes(R.string.umeng_socialize_install_wx);
    } else {
      DebugLog.trackEvent(getActivity(), "share_achievement_card");
      // Both share methods use the same temp file name, so each share overwrites the image from
      // the previous one.
      String path = FileUtils.getTempPath("share_image_temp");
      BitmapSaver.save(data, path);
      ShareAction action = new ShareAction(getActivity());
      action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
          .withMedia(new UMImage(getActivity(), new File(path)))
          .setCallback(new ShareCallback(null) {
            @Override public void onResult(SHARE_MEDIA platform, ShareResource shareResource) {
              DebugLog.trackEvent(getActivity(), "shared_achievement_card");
              unbindQq(flag);
              showRatingDialog("share_card", 1);
            }

            @Override public void onCancel(SHARE_MEDIA platform) {
              reportPunchShare2(buildJsCall(flag, "0"));
            }

            @Override public void onError(SHARE_MEDIA platform, Throwable cause) {
              reportPunchShare2(buildJsCall(flag, "0"));
            }
          })
          .share();
    }
  }

  /**
   * The punch-card counterpart of onImageReady, skipped for a negative flagId or when detached.
   * Only success has a handler: it prompts for a rating and records the share, at most once a day
   * through reportPunchShare.
   */
  @Override public void onImageReadyById(int flagId, Bitmap data) {
    if (flagId >= 0 && isAdded()) {
      if (!(UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN_CIRCLE))) {
        showToastRes(R.string.umeng_socialize_install_wx);
      } else {
        DebugLog.trackEvent(getActivity(), "share_punch_card" + flagId);
        String path = FileUtils.getTempPath("share_image_temp");
        BitmapSaver.save(data, path);
        ShareAction action = new ShareAction(getActivity());
        action.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
            .withMedia(new UMImage(getActivity(), new File(path)))
            .setCallback(new ShareCallback(null) {
              @Override public void onResult(SHARE_MEDIA platform, ShareResource shareResource) {
                DebugLog.trackEvent(getActivity(), "shared_punch_card");
                showRatingDialog("share_card", 1);
                // Record share action
                reportPunchShare();
              }
            })
            .share();
      }
    }
  }

  /**
   * Needs write-storage permission before sharing. If a rationale should be shown it only toasts;
   * if permission is missing it toasts and requests it with request code 0. Otherwise it shares
   * the punch info as JSON.
   */
  @Override public void onReload() {
    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      showToastRes(R.string.permission_storage);
    } else if (!AppUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
      showToastRes(R.string.permission_storage);
      ActivityCompat.requestPermissions(getActivity(),
          new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    } else {
      DebugLog.trackEvent(getActivity(), "dialog_punch_share");
      shareContent(getPunchInfo().toShareJson());
    }
  }

  /**
   * Posts a share_achiv_card record. flag is reported with 1 only when the server accepts the
   * record, and with 0 on rejection or network failure, so the page always gets one answer.
   */
  private void unbindQq(final String flag) {
    RequestParams params = ApiUrls.buildParams(this);
    JSONArray records = new JSONArray();
    records.add(ApiUrls.buildRecord("share_achiv_card", System.currentTimeMillis() / 1000));
    params.addFormDataPart("records", records.toJSONString());
    HttpRequest.post(ApiUrls.PUNCH_RECORDS_URL, params, new JsonCallback("分享成果卡(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        if (checkResponse(raw)) {
          reportPunchShare2(buildJsCall(flag, "1"));
          JSONObject data = raw.getJSONObject("data");
          String title = getString(R.string.surprise_increase_achievement_card);
          // The award toast uses the data object of the accepted response.
          showAwardToast(data, title);
        } else {
          reportPunchShare2(buildJsCall(flag, "0"));
        }
      }

      @Override public void onFailure(int errorCode, String msg) {
        super.onFailure(errorCode, msg);
        reportPunchShare2(buildJsCall(flag, "0"));
      }
    });
  }

  /**
   * At most once per calendar day: the punch_card_today mark is checked first and set only after a
   * successful post, so a failed post can be retried later that day.
   */
  private void reportPunchShare() {
    final String today = "punch_card_today";
    if (PreferenceCache.getInstance().isToday(today, "yyyy-MM-dd")) {
      return;
    }
    RequestParams params = ApiUrls.buildParams(this);
    JSONArray records = new JSONArray();
    records.add(ApiUrls.buildRecord("share_punchin_card", System.currentTimeMillis() / 1000));
    params.addFormDataPart("records", records.toJSONString());
    HttpRequest.post(ApiUrls.PUNCH_RECORDS_URL, params, new JsonCallback("分享签到卡(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        if (checkResponse(raw)) {
          PreferenceCache.getInstance().markToday(today, "yyyy-MM-dd");
          JSONObject data = raw.getJSONObject("data");
          String title = getString(R.string.surprise_increase_punch_card);
          showAwardToast(data, title);
        }
      }
    });
  }

  @Override public void refresh() {
    super.refresh();
    // Builds on the current URL, then clears history so the back key does not return to the
    // replaced page. The chain restarts at today's recommendation.
    getWebView().loadUrl(ApiUrls.buildUrl(getUrl(), ApiUrls.ApiCoinType.MANAGE));
    getWebView().clearHistory();
    loadTodayRecommend();
  }

  @Override public boolean handleLoggedIn() {
    // A true result from the superclass also refreshes the member profile, which continues the
    // chain into unread messages and user info.
    if (super.handleLoggedIn()) {
      loadMemberProfile();
      return true;
    }
    return false;
  }

  @Override public RecyclerView.Adapter getAdapter() {
    // Created once with this fragment as its click listener; later calls return the same instance.
    if (adapter == null) {
      adapter = new HomeBannerAdapter(this);
    }
    return adapter;
  }

  /**
   * Load banners from server
   */
  private void loadBanners() {
    RequestParams params = ApiUrls.buildParams(this);
    HttpRequest.get(ApiUrls.HOME_BANNERS_URL, params, new JsonCallback("动态首页(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        // isAdded guards the adapter update because it needs getActivity.
        if (checkResponse(raw) && isAdded()) {
          JSONArray banners = raw.getJSONObject("data").getJSONArray("banners");
          adapter.updateBanners(getActivity(), banners);
        }
      }

      // Runs after success or failure, so a banner error does not stop the rest of the chain.
      @Override public void onFinish() {
        if (isAdded()) {
          loadTodayRecommend();
        }
      }
    });
  }

  /**
   * Load today's recommendation
   */
  private void loadTodayRecommend() {
    RequestParams params = ApiUrls.buildParams(this);
    HttpRequest.get(ApiUrls.TODAY_RECOMMEND_URL, params, new JsonCallback("今日推荐(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        if (checkResponse(raw)) {
          JSONObject object = raw.getJSONObject("data");
          HomePageInformation information = object.toJavaObject(HomePageInformation.class);
          // Null data or a detached fragment leaves the current recommendation unchanged.
          if (isAdded() && information != null) {
            adapter.updateRecommend(information);
          }
        }
      }

      @Override public void onFinish() {
        if (isAdded()) {
          loadMemberProfile();
        }
      }
    });
  }

  /**
   * Load member profile
   */
  private void loadMemberProfile() {
    RequestParams params = ApiUrls.buildParams(this);
    HttpRequest.get(ApiUrls.MEMBER_PROFILE_URL, params, new JsonCallback("首页用户资料(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        if (checkResponse(raw)) {
          JSONObject data = raw.getJSONObject("data");
          Member member = data.toJavaObject(Member.class);
          // Stored in MemberManager even when the fragment is detached; only the next chain step
          // checks isAdded.
          MemberManager.getInstance().updateMember(member);
        }
      }

      @Override public void onFinish() {
        if (isAdded()) {
          loadUnreadMessages();
        }
      }
    });
  }

  /**
   * Load home user info
   */
  private void loadHomeUserInfo() {
    RequestParams params = ApiUrls.buildParams(this);
    // Only these five fields are requested from the user info endpoint.
    String keys = "document_number,gold_number,punch_in_days,is_finish_personal_profile,today_punch_in";
    params.addFormDataPart("keys", keys);
    HttpRequest.get(ApiUrls.HOME_USER_INFO_URL, params, new JsonCallback("首页用户信息(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        if (checkResponse(raw)) {
          JSONObject data = raw.getJSONObject("data");
          HomePageUser user = data.toJavaObject(HomePageUser.class);
          if (user != null) {
            // date is filled from onCreateDate before caching, so the JSON saved under
            // home_index_user_info includes it. This is the last chain step and has no onFinish
            // follow-up.
            user.date = user.onCreateDate();
            PreferenceCache.getInstance().putString("home_index_user_info", JSON.toJSONString(user));
            if (isAdded()) {
              adapter.updateUserInfo(user);
            }
          }
        }
      }
    });
  }

  /**
   * Load unread messages
   */
  private void loadUnreadMessages() {
    RequestParams params = ApiUrls.buildParams(this);
    HttpRequest.get(ApiUrls.UNREAD_MESSAGES_URL, params, new JsonCallback("未读消息(HomeBasicFragment)") {
      @Override protected void onSuccess(JSONObject raw) {
        if (checkResponse(raw)) {
          JSONObject data = raw.getJSONObject("data");
          int count = data.getIntValue("all");
          // Any positive total shows the message badge; zero hides it.
          showBadge("message", count > 0);
        }
      }

      @Override public void onFinish() {
        if (isAdded()) {
          loadHomeUserInfo();
        }
      }
    });
  }

  /**
   * Handle banner clicks
   *
   * @param object Clicked banner item
   */
  private void handleBannerClick(HomeBannerAdapter.BannerItem object) {
    // native_direct opens a native view and spa_direct opens a SPA URL built on the current page
    // URL. Any other type, null included, marks a redirect and then opens the item's web URL.
    String type = "native_direct";
    if (type.equals(object.getType())) {
      onNativeView(object.getUrl());
    } else if ("spa_direct".equals(object.getType())) {
      loadAndOpen(ApiUrls.buildSpaUrl(getUrl(), object.getUrl()), object.getTitle());
    } else {
      onPageRedirected();
      loadAndOpen(object.getWebUrl(), object.getTitle());
    }
  }

  /**
   * Sends the records as a JSON array string in the records form field, with the caller's callback
   * handling the response.
   */
  private void postPunchRecords(JSONArray records, JsonCallback callback) {
    RequestParams params = ApiUrls.buildParams(this);
    params.addFormDataPart("records", records.toJSONString());
    HttpRequest.post(ApiUrls.PUNCH_RECORDS_URL, params, callback);
  }
}
