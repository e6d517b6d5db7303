/*
 * Hosts a web page and gives it a JavaScript bridge named academe through which the page drives
 * the app. A call to onJsMessage is posted to the main thread, parsed as JSON and routed by its
 * message name in dispatchMessage. From there it goes to the page hooks (title, options, theme,
 * punch layer), to navigation, to token renewal or to the achievement dialogs. The hook methods
 * have empty bodies here, so only an overriding class gives them effect. Speedy capture runs
 * through two activity results, capture and then batch review, and ends by uploading the reviewed
 * pages and opening the upload route.
 */
package com.nortator.academe.activity.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.achievement.DefaultMessageDialog;
import com.nortator.academe.achievement.GuideDocPreviewDialog;
import com.nortator.academe.achievement.LevelProfitDialog;
import com.nortator.academe.achievement.LevelUpDialog;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.achievement.PunchCardDialog;
import com.nortator.academe.achievement.SurpriseDefaultDialog;
import com.nortator.academe.activity.capture.CaptureCommitActivity;
import com.nortator.academe.activity.capture.CaptureFrameActivity;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.adapter.ItemBinder;
import com.nortator.base.fragment.ResultCallback;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.BitmapUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.website.FragmentHandler;
import com.nortator.base.website.WebSiteFragment;
import com.nortator.base.website.WebSiteView;

import java.util.List;

/**
 * Base of the app's web pages. A page talks to the app through the bridge academe.onJsMessage(json);
 * the json's "message" names the method that handles it (dispatchMessage).
 */
public class WebPageFragment extends WebSiteFragment implements ItemBinder<MenuItem> {

    /**
     * One bridge per fragment, created with it: bindWebView exposes it to the page under the name
     * academe, and getJsBridge hands out this same instance.
     */
    private JsBridge jsBridge = new JsBridge();

    @Override
    public void bindWebView(WebSiteView view) {
        super.bindWebView(view);
        view.addJsBridge(jsBridge, "academe");
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    /**
     * A page's message: {"message": name, ...arguments}.
     */
    @Override
    public void onInterceptedCall(String message) {
        // The whole message object, name included, is passed on as data, so each handler reads its
        // arguments from it by key.
        JSONObject args = JSONObject.parseObject(message);
        dispatchMessage(args.getString("message"), args);
    }

    /**
     * title sets the title (its action, a message, is dispatched when the title is tapped); option
     * and sort_option add options; dark darkens the bar; punch shows the punch-in layer; open
     * opens a page; token refreshes the token and hands it to a callback; speedy_capture_type keeps
     * the upload models ({"models": [{mod_title, upload_path}]}) the batch review offers. Any other
     * message is an achievement event.
     */
    public void dispatchMessage(String message, JSONObject data) {
        if ("title".equals(message)) {
            setPageTitle(data.getString("title"));
            TextView titleView = getTitleView();
            // The action is kept as JSON text in the title view's tag, and the menu icon is drawn
            // at the right. Because getTitleView returns null here, nothing is tagged unless it is
            // overridden.
            if (titleView != null && data.getJSONObject("action") != null) {
                titleView.setTag(data.getJSONObject("action").toJSONString());
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.main_header_menu, 0);
            }
        } else if ("option".equals(message)) {
            addOption(buildOption(data));
        } else if ("sort_option".equals(message)) {
            addSortOption(buildOption(data));
        } else if ("dark".equals(message)) {
            switchDarkTheme();
        } else if ("punch".equals(message)) {
            setPunchLayerVisibility(View.VISIBLE);
        } else if ("open".equals(message)) {
            openPage(data.getString("url"), data.getString("title"));
        } else if ("token".equals(message)) {
            refreshToken(data.getString("callback"));
        } else if ("speedy_capture_type".equals(message)) {
            // The whole message, models included, is stored as JSON text under speedy_capture_type
            // and replaces any earlier one.
            PreferenceHelper.getInstance().putUtilsString("speedy_capture_type", data.toJSONString());
        } else {
            // Names not matched above fall through to the achievement events; a name that matches
            // neither list is ignored.
            onAchievementEvent(message, data);
        }
    }

    /**
     * A text option: title is the page's function called on a tap, text is what it shows.
     */
    private MenuItem buildOption(JSONObject data) {
        MenuItem item = new MenuItem();
        item.setLayoutId(R.layout.adapter_option_text_view);
        item.setTitle(data.getString("title"));
        item.setText(data.getString("text"));
        String color = data.getString("color");
        // The type field carries the text colour: a colour string is parsed with Color.parseColor,
        // for example #FF0000, and dark grey is used when none is given.
        item.setType(TextUtils.isEmpty(color) ? Color.DKGRAY : Color.parseColor(color));
        return item;
    }

    @Override
    public void onItemBound(View itemView, MenuItem item) {
        // A tapped option calls the page function named by its title, with an empty argument
        // string given to buildJsCall.
        runJavascript(buildJsCall(item.getTitle(), ""));
    }

    /**
     * Achievement events: a level up, a level's perk, sharing an achievement card (the image in
     * Base64; its callback hears 1 or 0 from the share), trying one's luck.
     */
    public void onAchievementEvent(String event, JSONObject data) {
        if ("level_up".equals(event)) {
            LevelUpDialog dialog = new LevelUpDialog();
            // getIntValue gives 0 for a missing key, so an absent level or coin count shows as 0.
            dialog.setLevelAndCoins(data.getIntValue("level"), data.getIntValue("coins"));
            showDialog(dialog);
        } else if ("level_profit".equals(event)) {
            LevelProfitDialog dialog = new LevelProfitDialog();
            dialog.setLevel(data.getString("name"), data.getString("code"));
            showDialog(dialog);
        } else if ("share_card".equals(event)) {
            // The image arrives as Base64 text and is decoded to a bitmap before the callback name
            // and the picture go to shareAchievementCard.
            shareAchievementCard(data.getString("callback"), BitmapUtils.decodeBase64(data.getString("image")));
        } else if ("luck".equals(event)) {
            showLuckDialog(data.getString("url"));
        }
    }

    public void openPage(String url, String title) {
        if (title != null) {
            setPageTitle(title);
        }
        loadUrl(url);
    }

    public void goBack() {
        getActivity().onBackPressed();
    }

    /**
     * Whether the server's answer is a success (code 1).
     */
    public boolean checkResponse(JSONObject json) {
        return ApiConfig.isSuccess(json);
    }

    /**
     * Shows the award when the answer carries credits.
     */
    public void showAwardFromJson(JSONObject data, String message) {
        // Null data counts as 0 credits. The dialog appears only for a positive count and only
        // while the fragment is attached, since getString and the dialog need its context.
        int credits = data == null ? 0 : data.getIntValue("award_credits");
        if (credits > 0 && isAdded()) {
            SurpriseDefaultDialog dialog = new SurpriseDefaultDialog();
            dialog.setContent(message, getString(R.string.surprise_award_credits, credits));
            showDialog(dialog);
        }
    }

    /**
     * Shows the award, or the message when there is none.
     */
    public void showAwardOrSuccess(JSONObject data, String message) {
        // Example: award_credits 5 shows the award dialog with the message and 5 credits, while 0,
        // a missing key or null data shows the message as a toast instead.
        if (data != null && data.getIntValue("award_credits") > 0) {
            showAwardFromJson(data, message);
        } else {
            showToast(message);
        }
    }

    /**
     * Offers the lucky draw page.
     */
    public void showLuckDialog(final String url) {
        // Skipped while detached, because the strings below come from resources.
        if (!isAdded()) {
            return;
        }
        final String title = getString(R.string.home_index_direction_luck);
        DefaultMessageDialog dialog = new DefaultMessageDialog();
        dialog.setTitle(title);
        dialog.setText(getString(R.string.punch_in_luck_tip));
        dialog.setRightText(getString(R.string.home_index_punch_luck));
        dialog.setListener(new ResultCallback() {
            @Override
            public void onResult(int resultCode) {
                // Only result code -8 opens the draw page under the luck title; any other code
                // does nothing.
                if (-8 == resultCode) {
                    openPage(url, title);
                }
            }
        });
        showDialog(dialog);
    }

    /**
     * Renews the token (the session answers the member again) and keeps the member; a non-null
     * callback hands the new token to the page.
     */
    public void refreshToken(final String callback) {
        // The sign-in URL is called with the common parameters, and a successful answer carries
        // data.user, which becomes the saved Member.
        HttpRequest.get(ApiConfig.signinUrl, ApiConfig.createParams(this), new JsonResponseCallback("refresh token(WebPageFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                if (checkResponse(json)) {
                    Member member = json.getJSONObject("data").getJSONObject("user").toJavaObject(Member.class);
                    MemberManager.getInstance().saveMember(member);
                    // The page is called only when it named a callback and the fragment is still
                    // attached. The token is wrapped in single quotes so the page receives it as a
                    // string literal.
                    if (callback != null && isAdded()) {
                        runJavascript(buildJsCall(callback, "'" + member.token + "'"));
                    }
                }
            }
        });
    }

    /**
     * Lets the member pick a punch card; its id and picture go to onPunchCardChosen (a negative id
     * when cancelled).
     */
    public void choosePunchCard(List<PunchCardDialog.PunchCardItem> cards) {
        PunchCardDialog dialog = new PunchCardDialog();
        dialog.setItems(cards);
        dialog.setCallback(new ResultHandler<Bitmap>() {
            @Override
            public void handleResult(int result, Bitmap bitmap) {
                onPunchCardChosen(result, bitmap);
            }
        });
        showDialog(dialog);
    }

    /**
     * The camera needs its permission first: without it this asks and the capture waits for the
     * next tap. The first capture shows the preview guide, and the capture opens once it closes.
     */
    public boolean checkSpeedyCapture() {
        // Returns true whenever this method has taken over the tap, by asking for permission or
        // showing the guide, and false when the caller may open the capture straight away.
        if (!AppUtils.hasPermission(getActivity(), Manifest.permission.CAMERA)) {
            // Uses request code 0; nothing here reacts to the permission result.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
            return true;
        }
        if (PreferenceHelper.getInstance().isPreviewGuideFirst()) {
            GuideDocPreviewDialog guide = new GuideDocPreviewDialog();
            guide.setListener(new ResultCallback() {
                @Override
                public void onResult(int resultCode) {
                    // The capture opens whatever result the guide closes with.
                    openCapture();
                }
            });
            showDialog(guide);
            return true;
        }
        return false;
    }

    /**
     * Multi-page capture; its pages (a JSON array of paths) go on to the batch review (131).
     */
    public void openCapture() {
        Intent intent = new Intent(getActivity(), CaptureFrameActivity.class);
        // 20 is passed as the capture mode, and the same 20 is the request code that
        // onActivityResult matches.
        intent.putExtra("extra.nortator.Academe.Document.MODE", 20);
        startActivityForResult(intent, 20);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A capture result (20) forwards its path to the batch review (131). The review's result
        // then brings the chosen model name, under the MODE extra, and the upload path to
        // uploadPages. Results other than RESULT_OK are dropped.
        if (20 == requestCode && Activity.RESULT_OK == resultCode) {
            Intent intent = new Intent(getActivity(), CaptureCommitActivity.class);
            intent.putExtra("extra.nortator.Academe.PATH", data.getStringExtra("extra.nortator.Academe.PATH"));
            startActivityForResult(intent, 131);
        } else if (131 == requestCode && Activity.RESULT_OK == resultCode) {
            uploadPages(data.getStringExtra("extra.nortator.Academe.Document.MODE"),
                    data.getStringExtra("extra.nortator.Academe.PATH"));
        }
    }

    /**
     * The batch review's pages (speedy_capture_temporary) go to the server under the chosen model's
     * upload path, each a PNG in Base64. Once kept there they leave the preference, and the upload
     * page opens under the model's name.
     */
    private void uploadPages(final String name, String uploadPath) {
        JSONArray pages = new JSONArray();
        // The preference holds a JSON array of file paths; each file is decoded and re-encoded as
        // Base64 text, keeping the same order.
        String paths = PreferenceHelper.getInstance().getUtilsStringOrEmpty("speedy_capture_temporary");
        for (String path : JSON.parseArray(paths, String.class)) {
            pages.add(BitmapUtils.encodeBase64(BitmapFactory.decodeFile(path)));
        }
        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("upload_path", uploadPath);
        params.addFormDataPart("pages", pages.toJSONString());
        // The processing dialog stays up until one of the two callbacks dismisses it.
        showDialog(new ProcessingDialog());
        HttpRequest.post(ApiConfig.uploadUrl, params, new JsonResponseCallback("upload pages(WebPageFragment)") {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                dismissDialog();
                if (checkResponse(json)) {
                    // The pages are cleared only on a success answer, so a refused or failed
                    // upload leaves them in the preference. The upload route is built from the
                    // current URL.
                    PreferenceHelper.getInstance().takeUtilsString("speedy_capture_temporary");
                    openPage(ApiConfig.buildRoute(getCurrentUrl(), ApiConfig.WebRoute.UPLOAD), name);
                } else {
                    showToast(json.getString("message"));
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // The base callback runs first; then the dialog closes and a generic failure toast
                // is shown.
                super.onFailure(errorCode, msg);
                dismissDialog();
                showToast(R.string.network_server_failure);
            }
        });
    }

    /**
     * Returns null here, so dispatchMessage never attaches a title action unless this is
     * overridden.
     */
    public TextView getTitleView() {
        return null;
    }

    /**
     * This hook and the ones after it do nothing here, yet dispatchMessage, the achievement events
     * and the punch-card flow call them.
     */
    public void setPageTitle(String title) {
    }

    public void addOption(MenuItem item) {
    }

    public void addSortOption(MenuItem item) {
    }

    public void setBottomBarVisibility(int visibility) {
    }

    public void clearPageBar() {
    }

    public void switchDarkTheme() {
    }

    public void setPunchLayerVisibility(int visibility) {
    }

    public void sharePunchCard() {
    }

    public void shareAchievementCard(String tag, Bitmap bitmap) {
    }

    public void onPunchCardChosen(int position, Bitmap bitmap) {
    }

    /**
     * The page's messages (academe.onJsMessage) are handled on the main thread; getConfig is what
     * window.initNative receives.
     */
    public class JsBridge extends FragmentHandler {

        @JavascriptInterface
        @Override
        public void onJsMessage(String params) {
            // JavaScript-interface methods run off the main thread; posting the text as message 0
            // carries it to onMessage, so views are touched only there.
            obtainMessage(0, params).sendToTarget();
        }

        @Override
        public void onMessage(Message msg) {
            // A message that arrives after the fragment is detached is dropped.
            if (isAdded()) {
                onInterceptedCall((String) msg.obj);
            }
        }

        @JavascriptInterface
        public String getConfig() {
            JSONObject config = new JSONObject();
            Member member = MemberManager.getInstance().getMember();
            // A signed-out member gives a null token, which fastjson leaves out of the serialised
            // text by default.
            config.put("token", member == null ? null : member.token);
            config.put("platform", "android");
            config.put("version", AppUtils.getVersionName(getActivity()));
            return config.toJSONString();
        }
    }
}
