/*
 * Runs the app's entry screen: a welcome view, then after a delay the home screen, a swipeable
 * guide or the login panels, all swapped inside one frame layout. The activity is the click
 * listener for each button it wires up, and it is also the delayed Runnable whose run() picks the
 * next screen. Login goes through email and password, or through WeChat or QQ authorization. Both
 * routes end in postRequest, which on success saves the member and opens HomeActivity. A long
 * press on the logo turns logging on, or opens a prompt that repoints the API server.
 */
package com.nortator.academe.activity.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.kf5.sdk.im.keyboard.widgets.EmoticonsIndicatorView;
import com.nortator.academe.R;
import com.nortator.academe.achievement.DefaultPromptDialog;
import com.nortator.academe.achievement.ProgressTextDialog;
import com.nortator.academe.activity.homepage.HomeActivity;
import com.nortator.academe.member.MemberIn;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.PreferenceHelper;
import com.nortator.base.util.SpanUtils;
import com.nortator.base.util.ValidateUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LauncherFrameActivity extends BaseActivity implements View.OnClickListener, Runnable {
    /**
     * Created with the activity on the main thread, so the posted run() executes on the UI thread,
     * where it can replace views.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);
        // With the LAUNCH extra set, the welcome delay and the guide are skipped and the login
        // panels appear at once.
        boolean isLaunch = getIntent().getBooleanExtra("extra.nortator.Academe.LAUNCH", false);
        if (isLaunch) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_frame);
            frameLayout.removeAllViews();
            showLoginView(frameLayout);
        } else {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_frame);
            View welcome = getLayoutInflater().inflate(R.layout.activity_launcher_welcome, frameLayout, false);
            frameLayout.addView(welcome);
            // After 1.2 s, run() chooses between home, guide and login, unless onDestroy drops it.
            handler.postDelayed(this, 1200L);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending run() so that it does not swap views or start activities after the
        // activity is destroyed.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    /**
     * Request code 500 pairs with the forget-password launch in onClick. On RESULT_OK the email
     * panel is hidden and the main login panel is shown again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //忘记密码之后返回。
        if (500 == requestCode && RESULT_OK == resultCode) {
            mainLoginView.setVisibility(View.VISIBLE);
            emailLoginView.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches by view id; any other id does nothing. The login-panel branches rely on the panel
     * fields that showLoginView sets.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.launcher_guide_ensure == id) {
            enterHome();
        } else if (R.id.login_auth_wechat == id) {
            authorize(SHARE_MEDIA.WEIXIN);
        } else if (R.id.login_auth_tencent == id) {
            authorize(SHARE_MEDIA.QQ);
        } else if (R.id.login_way_email == id) {
            mainLoginView.setVisibility(View.GONE);
            emailLoginView.setVisibility(View.VISIBLE);
        } else if (R.id.login_email_submit == id) {
            loginWithEmail();
        } else if (R.id.login_email_forget == id) {
            startActivityForResult(new Intent(this, ForgetPasswordActivity.class), 500);
        } else if (R.id.login_way_wechat == id) {
            mainLoginView.setVisibility(View.VISIBLE);
            emailLoginView.setVisibility(View.GONE);
        } else if (R.id.login_email_clear == id) {
            emailInput.setText("");
        }
    }

    @Override
    public void run() {
        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
        String preferenceVersion = preferenceHelper.getLocalString("preference_application_version", "");
        String currentVersion = AppUtils.getVersionName(LauncherFrameActivity.this);
        if (!LogUtils.isEnabled() && TextUtils.equals(preferenceVersion, currentVersion)) {
            enterHome();
        } else {
            if (TextUtils.isEmpty(preferenceVersion)) {
                preferenceHelper.putLocalString("preference_application_version", currentVersion);
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_frame);
                frameLayout.removeAllViews();
                showNewGuide(frameLayout);
            } else {
                preferenceHelper.putLocalString("preference_application_version", currentVersion);
                FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_frame);
                frameLayout.removeAllViews();
                showOldGuide(frameLayout);
            }
        }
    }

    /**
     * A logged-in member goes to HomeActivity and this activity finishes. Anyone else gets the
     * login panels in place of the current view.
     */
    private void enterHome() {
        if (MemberManager.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.base_frame);
            frameLayout.removeAllViews();
            showLoginView(frameLayout);
        }
    }

    /**
     * Shared by email login and third-party login. The progress dialog is dismissed on every reply
     * and on failure. A body code of 1 passes the data to handleLoginData; any other code shows
     * the server message, or a generic failure toast when the message is empty.
     */
    private void postRequest(String url, RequestParams params, String tag) {
        HttpRequest.post(url, params, new JsonResponseCallback(tag) {
            @Override
            protected void onJsonSuccess(JSONObject json) {
                dismissDialog();
                int code = json.getIntValue("code");
                if (1 == code) {
                    JSONObject data = json.getJSONObject("data");
                    handleLoginData(data);
                } else {
                    String message = json.getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                    } else {
                        showToast(R.string.launcher_login_fail);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showToast(R.string.network_server_failure);
                dismissDialog();
            }
        });
    }

    /**
     * Moves on only when the parsed member has a non-empty token. Otherwise nothing more is shown,
     * and postRequest has already dismissed the dialog. Only the user object is passed to
     * saveMember.
     */
    private void handleLoginData(JSONObject data) {
        MemberIn memberIn = data.toJavaObject(MemberIn.class);
        if (null != memberIn && !TextUtils.isEmpty(memberIn.getToken())) {
            MemberManager.getInstance().saveMember(memberIn.getUser());
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    /**
     * Both panels and both inputs are set by showLoginView and stay null until it runs; onClick
     * and onActivityResult expect them to be set.
     */
    private View mainLoginView;
    private View emailLoginView;

    private EditText emailInput;
    private EditText passwordInput;

    /**
     * Both panels live in one inflated layout. base_bottom holds the WeChat, QQ and email buttons,
     * base_top holds the email form, and clicks switch which one is visible. The whole view fades
     * in over 240 ms.
     */
    private void showLoginView(FrameLayout frameLayout) {
        //Inflate login view.
        View loginView = getLayoutInflater().inflate(R.layout.activity_launcher_login, frameLayout, false);
        // A long press on the logo opens showDebugOptions; returning true consumes the press.
        loginView.findViewById(R.id.login_logo).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDebugOptions();
                return true;
            }
        });
        //Default login view.
        mainLoginView = loginView.findViewById(R.id.base_bottom);
        mainLoginView.findViewById(R.id.login_auth_tencent).setOnClickListener(this);
        mainLoginView.findViewById(R.id.login_auth_wechat).setOnClickListener(this);
        mainLoginView.findViewById(R.id.login_way_email).setOnClickListener(this);

        //Email login view.
        emailLoginView = loginView.findViewById(R.id.base_top);
        emailLoginView.findViewById(R.id.login_email_submit).setOnClickListener(this);
        emailLoginView.findViewById(R.id.login_email_forget).setOnClickListener(this);
        TextView textView = (TextView) emailLoginView.findViewById(R.id.login_way_wechat);
        String string = getString(R.string.launcher_login_register_wechat);
        // Underlines the whole link text, from index 0 to its length.
        textView.setText(SpanUtils.underline(string, 0, string.length()));
        textView.setOnClickListener(this);
        ImageView view = (ImageView) emailLoginView.findViewById(R.id.login_email_clear);
        view.setOnClickListener(this);
        emailInput = (EditText) loginView.findViewById(R.id.login_input_email);
        emailInput.addTextChangedListener(new EmailClearWatcher(view));
        passwordInput = (EditText) loginView.findViewById(R.id.login_input_pass);
        //Show.
        frameLayout.addView(loginView);
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(240);
        loginView.startAnimation(animation);
    }

    /**
     * Shows the clear button while the field holds text and sets it to GONE once the field is
     * empty; only afterTextChanged does any work.
     */
    private static class EmailClearWatcher implements TextWatcher {

        private View clearButton;

        EmailClearWatcher(View clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Copies the authorization map into the server's form fields, renaming gender to sex,
     * profile_image_url to avatar and screen_name to nickname. It is used for both WeChat and QQ,
     * so both post to ApiConfig.wxLoginUrl.
     */
    private void submitThirdPartyLogin(Map<String, String> data) {
        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("openid", data.get("openid"));
        params.addFormDataPart("unionid", data.get("unionid"));
        params.addFormDataPart("expires_in", data.get("expires_in"));
        params.addFormDataPart("access_token", data.get("access_token"));
        params.addFormDataPart("refresh_token", data.get("refresh_token"));
        params.addFormDataPart("sex", data.get("gender"));
        params.addFormDataPart("city", data.get("city"));
        params.addFormDataPart("avatar", data.get("profile_image_url"));
        params.addFormDataPart("country", data.get("country"));
        params.addFormDataPart("province", data.get("province"));
        params.addFormDataPart("nickname", data.get("screen_name"));

        //Request data
        postRequest(ApiConfig.wxLoginUrl, params, "第三方登录(LauncherFrameActivity)");
    }

    /**
     * The progress dialog opens before the platform request. On completion it stays up until
     * postRequest gets a reply, while errors and cancellation dismiss it here. The stack trace is
     * printed only when logging is on.
     */
    private void authorize(final SHARE_MEDIA platform) {
        ProgressTextDialog dialog = new ProgressTextDialog();
        String text = getString(R.string.launcher_login_submit);
        dialog.setText(text);
        showDialog(dialog);

        UMAuthListener listener = new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                submitThirdPartyLogin(map);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                if (LogUtils.isEnabled()) {
                    throwable.printStackTrace();
                }
                dismissDialog();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                dismissDialog();
            }
        };
        UMShareAPI.get(this).getPlatformInfo(this, platform, listener);
    }

    /**
     * Accepts an email address or a mobile number in the email field, and a password of at least
     * six characters. For example, "12345" shows the password error and sends nothing. Requests go
     * out with remember_me set to 0.
     */
    private void loginWithEmail() {
        String email = emailInput.getText().toString();
        if (!ValidateUtils.isEmail(email) && !ValidateUtils.isMobile(email)) {
            showToast(R.string.launcher_login_error_email);
            return;
        }
        String password = passwordInput.getText().toString();
        if (password.length() < 6) {
            showToast(R.string.launcher_login_error_word);
            return;
        }
        ProgressTextDialog dialog = new ProgressTextDialog();
        dialog.setText(getString(R.string.launcher_login_submit));
        showDialog(dialog);

        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("email", email);
        params.addFormDataPart("password", password);
        params.addFormDataPart("remember_me", 0);

        postRequest(ApiConfig.signinUrl, params, "邮箱登录(LauncherFrameActivity)");
    }

    /**
     * With logging off, a long press only turns logging on. The next long press asks for a server
     * base; confirming sets the API to that base and that base plus "/mobile".
     */
    private void showDebugOptions() {
        if (LogUtils.isEnabled()) {
            DefaultPromptDialog dialog = new DefaultPromptDialog();
            dialog.setListener(new ResultHandler<String>() {
                @Override
                public void handleResult(int resultCode, String resultData) {
                    // Any other result code leaves ApiConfig unchanged.
                    if (-8 == resultCode) {
                        ApiConfig.init(resultData, resultData + "/mobile");
                    }
                }
            });
            showDialog(dialog);
        } else {
            LogUtils.setEnabled(true);
        }
    }

    /**
     * The adapter is given the indicator and is registered as the pager's page-change listener as
     * well as its adapter. The ensure button leads to enterHome.
     */
    private void showGuideView(FrameLayout frameLayout, List<Integer> data) {
        View guideView = getLayoutInflater().inflate(R.layout.activity_launcher_guide, frameLayout, false);
        guideView.findViewById(R.id.launcher_guide_ensure).setOnClickListener(this);
        EmoticonsIndicatorView indicator = (EmoticonsIndicatorView) guideView.findViewById(R.id.base_tip);
        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(indicator);
        guidePagerAdapter.setItems(data);
        ViewPager viewPager = (ViewPager) guideView.findViewById(R.id.base_pager);
        viewPager.addOnPageChangeListener(guidePagerAdapter);
        viewPager.setAdapter(guidePagerAdapter);
        frameLayout.addView(guideView);
    }

    /**
     * Three pages, shown by run() when a version is already stored.
     */
    private void showOldGuide(FrameLayout frameLayout) {
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.guide_for_old_1);
        images.add(R.drawable.guide_for_old_2);
        images.add(R.drawable.guide_for_old_3);
        showGuideView(frameLayout, images);
    }

    /**
     * Four pages, shown by run() on first launch, when no version is stored.
     */
    private void showNewGuide(FrameLayout frameLayout) {
        List<Integer> images = new ArrayList<>();
        images.add(R.drawable.guide_for_new_1);
        images.add(R.drawable.guide_for_new_2);
        images.add(R.drawable.guide_for_new_3);
        images.add(R.drawable.guide_for_new_4);
        showGuideView(frameLayout, images);
    }
}
