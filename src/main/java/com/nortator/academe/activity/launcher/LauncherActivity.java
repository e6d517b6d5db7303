/*
 * Runs the app's entry screens inside one frame layout: a welcome view, then either a pager of
 * guide videos or the login form, and at the end the home screen. onCreate either shows the login
 * form at once when the launch extra is true, or shows the welcome view and posts run() for 1200
 * ms later. run() checks the session for this device id to choose between the guide and
 * routeToNextScreen. Email and third-party logins both end in handleLoginResult, which saves the
 * member and opens the home screen only when the result carries a token. The form fields are set
 * only by showLoginForm, so loginWithEmail and toggleLoginPanel depend on it having run first.
 */
package com.nortator.academe.activity.launcher;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.achievement.ProgressTextDialog;
import com.nortator.academe.member.MemberIn;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.ApiParams;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.adapter.PagerListAdapter;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.LogUtils;
import com.nortator.base.util.SessionManager;
import com.nortator.base.util.ValidateUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements Runnable so that the activity itself is the delayed task that onCreate posts and
 * onDestroy removes.
 */
public class LauncherActivity extends BaseActivity implements Runnable {

    /**
     * Null until showLoginForm inflates the login layout and assigns them.
     */
    private EditText emailInput, passwordInput;
    /**
     * The two panels that toggleLoginPanel swaps; each one's visibility is flipped on its own.
     */
    private View bottomPanel, topPanel;
    private final Handler handler = new Handler();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        // The extra defaults to false, so a plain launch gets the welcome view and the delay; true
        // skips both and replaces the frame with the login form.
        if(getIntent().getBooleanExtra("extra.nortator.Academe.LAUNCH", false)){
            showLoginForm();
        } else {
            FrameLayout content = findViewById(R.id.base_frame);
            LayoutInflater inflater = getLayoutInflater();
            // Inflated with attachToRoot false so the layout params come from the frame, then
            // added to it explicitly on the next line.
            View logoFrame = inflater.inflate(R.layout.activity_launcher_welcome, content, false);
            content.addView(logoFrame);
            // The Handler is made on the main thread, so run() executes there 1200 ms later and
            // may touch views; onDestroy drops it.
            handler.postDelayed(this, 1200);
        }
    }

    @Override protected void onDestroy() {
        // Removing the callback before destruction keeps run() from firing after the activity is
        // gone, for example when the user leaves within the 1200 ms delay, which would otherwise
        // touch views or start HomeActivity.
        handler.removeCallbacks(this);
        super.onDestroy();
    }

    /**
     * Called once by the handler after the welcome delay. A valid session for this device id leads
     * to the guide; otherwise routeToNextScreen opens the home screen for a logged-in member or
     * the login form.
     */
    @Override public void run() {
        String deviceId = AppUtils.getDeviceId(LauncherActivity.this);
        if(SessionManager.getInstance().isValid(deviceId)){
            // show guide
            FrameLayout content = findViewById(R.id.base_frame);
            // Clears the welcome view so the guide is the only child of the frame.
            content.removeAllViews();
            showGuide(content);
        } else {
            routeToNextScreen();
        }
    }

    // guide view
    private void showGuide(FrameLayout content){
        // Shared by both guide controls: base_ensure moves on through routeToNextScreen, while any
        // other view it is set on (here only base_text) opens HomeWebViewActivity on a fixed page,
        // titled with the app name.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(R.id.base_ensure == view.getId()){
                    routeToNextScreen();
                } else {
                    Intent webIntent = new Intent(LauncherActivity.this, HomeWebViewActivity.class);
                    webIntent.putExtra("extra.Academe.Web.TITLE", getString(R.string.app_name));
                    webIntent.putExtra("extra.Academe.Web.URL", "http://docs.example/paper/1fefd093ebc6bc334debce821bf3ac5f1a?u=1000000");
                    startActivity(webIntent);
                }
            }
        };

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without attaching; it is added to the frame only at the end, after the pager is
        // fully set up.
        View launcherContent = inflater.inflate(R.layout.activity_launcher_guide2, content, false);
        launcherContent.findViewById(R.id.base_ensure).setOnClickListener(clickListener);
        launcherContent.findViewById(R.id.base_text).setOnClickListener(clickListener);

        // Each page is a VideoView that plays a raw resource whose id is the page item. videoViews
        // maps a page position to its current VideoView, filled in createView and emptied in
        // destroyItem, so only pages the pager still holds can be started.
        PagerListAdapter<Integer> adapter = new PagerListAdapter<Integer>() {

            SparseArray<VideoView> videoViews = new SparseArray<>();

            // Reached from onPageSelected; a page the pager has already destroyed has no entry, so
            // nothing starts for it.
            @Override public void onItemSelected(int position) {
                VideoView videoView = videoViews.get(position);
                if(videoView != null){
                    videoView.start();
                }
            }

            @Override public View createView(LayoutInflater inflater, ViewGroup container, int position) {
                VideoView videoView = (VideoView) inflater.inflate(R.layout.adapter_guide_video, container, false);
                // Only a view created for position 0 while the map is still empty starts playing
                // as soon as it is prepared, because no page-selected event fires for the initial
                // page. Every other view just seeks to the start and waits for onItemSelected to
                // call start().
                if(position != 0 || videoViews.size() != 0){
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.seekTo(0);
                        }
                    });
                } else {
                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                        }
                    });
                }

                Uri uri = Uri.parse("android.resource://" + LauncherActivity.this.getPackageName() + "/" + getItem(position));
                videoView.setVideoURI(uri);
                videoViews.put(position, videoView);
                return videoView;
            }

            // Stops playback and drops the map entry before the base class removes the view, so a
            // later onItemSelected for this position finds nothing to start.
            @Override public void destroyItem(ViewGroup container, int position, Object object) {
                VideoView videoView = videoViews.get(position);
                if(videoView != null) {
                    videoViews.remove(position);
                    videoView.stopPlayback();
                }
                super.destroyItem(container, position, object);
            }
        };

        // Page order is fixed here. onPageSelected uses the position as a child index into
        // base_tip, so that group needs at least four radio buttons, or getChildAt returns null
        // for the missing ones.
        List<Integer> items = new ArrayList<>();
        items.add(R.raw.guide_first);
        items.add(R.raw.guide_second);
        items.add(R.raw.guide_third);
        items.add(R.raw.guide_forth);

        adapter.setItems(items);

        final RadioGroup tipGroup = launcherContent.findViewById(R.id.base_tip);
        RadioButton firstTip = (RadioButton) tipGroup.getChildAt(0);
        // Checked by hand because the pager raises no page-selected event for its starting page 0.
        firstTip.setChecked(true);

        ViewPager pager = launcherContent.findViewById(R.id.base_pager);
        // Keeps the tip indicator in step with the visible page and starts that page's video.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override public void onPageSelected(int position) {
                RadioButton tip = (RadioButton) tipGroup.getChildAt(position);
                tip.setChecked(true);
                adapter.onItemSelected(position);
            }
            @Override public void onPageScrollStateChanged(int state) {
            }
        });
        // Items are set before the adapter is attached, so the pager sees all four pages at once.
        pager.setAdapter(adapter);

        content.addView(launcherContent);
    }

    /**
     * HomeActivity replaces the launcher through finish(); a member who is not logged in gets the
     * login form in the same frame.
     */
    private void routeToNextScreen(){
        if(MemberManager.getInstance().isLoggedIn()){
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            showLoginForm();
        }
    }

    /**
     * Copies the auth result onto server form fields, renaming gender to sex, profile_image_url to
     * avatar and screen_name to nickname. A key absent from the map yields null from get.
     */
    private void submitThirdPartyLogin(Map<String, String> userKV){
        ApiParams params = ApiConfig.createParams(this);
        params.addFormDataPart("openid", userKV.get("openid"));
        params.addFormDataPart("unionid", userKV.get("unionid"));
        params.addFormDataPart("expires_in", userKV.get("expires_in"));
        params.addFormDataPart("access_token", userKV.get("access_token"));
        params.addFormDataPart("refresh_token", userKV.get("refresh_token"));
        params.addFormDataPart("sex", userKV.get("gender"));
        params.addFormDataPart("city", userKV.get("city"));
        params.addFormDataPart("avatar", userKV.get("profile_image_url"));
        params.addFormDataPart("country", userKV.get("country"));
        params.addFormDataPart("province", userKV.get("province"));
        params.addFormDataPart("nickname", userKV.get("screen_name"));
        // A success response hands its data object to handleLoginResult. Otherwise the server's
        // message is shown, or a generic login-failure string when that message is empty.
        HttpRequest.post(ApiConfig.wxLoginUrl, params, new JsonResponseCallback("第三方登录"){
            @Override protected void onSuccess(JSONObject response) {
                if(ApiConfig.isSuccess(response)){
                    JSONObject data = response.getJSONObject("data");
                    handleLoginResult(data);
                } else {
                    String errorMessage = response.getString("message");
                    if(!TextUtils.isEmpty(errorMessage)){
                        showToast(errorMessage);
                    } else {
                        showToast(R.string.launcher_login_fail);
                    }
                }
            }
            @Override public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                // Shows the network failure string after the base callback's own handling.
                showToast(R.string.network_server_failure);
            }
            @Override public void onFinish() {
                // Dismisses the progress dialog that loginWithPlatform opened before
                // authorization, which stays up through the whole auth step and this request.
                dismissDialog();
            }
        });
    }

    /**
     * When the parsed member is null or has an empty token, nothing happens here. No toast is
     * shown, and the user stays on the form once onFinish dismisses the dialog.
     */
    private void handleLoginResult(JSONObject data){
        MemberIn memberIn = data.toJavaObject(MemberIn.class);
        if(memberIn != null && !TextUtils.isEmpty(memberIn.getToken())){
            // Only the user part of the member is passed to saveMember.
            MemberManager.getInstance().saveMember(memberIn.getUser());
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            // Finishing keeps Back on the home screen from returning to the launcher.
            finish();
        }
    }

    /**
     * Both checks run before any dialog or request, so invalid input produces only a toast.
     */
    private void loginWithEmail() {
        String email = emailInput.getText().toString();
        if(!ValidateUtils.isEmail(email)){
            showToast(R.string.launcher_login_error_email);
            return;
        }
        String password = passwordInput.getText().toString();
        // The password must have at least 6 characters: "abc12" (5) is rejected and "abc123" (6)
        // passes.
        if(password.length() < 6){
            showToast(R.string.launcher_login_error_word);
            return;
        }
        ProgressTextDialog loading = new ProgressTextDialog();
        loading.setText(getString(R.string.launcher_login_submit));
        showDialog(loading);
        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("email", email);
        params.addFormDataPart("password", password);
        params.addFormDataPart("remember_me", 0);
        // Unlike the third-party path, a failed response with an empty message shows no toast
        // here.
        HttpRequest.post(ApiConfig.signinUrl, params, new JsonResponseCallback("邮箱登录") {
            @Override protected void onSuccess(JSONObject response) {
                if(ApiConfig.isSuccess(response)){
                    JSONObject data = response.getJSONObject("data");
                    handleLoginResult(data);
                } else {
                    String errorMessage = response.getString("message");
                    if(!TextUtils.isEmpty(errorMessage)){
                        showToast(errorMessage);
                    }
                }
            }
            @Override public void onFailure(int errorCode, String msg) {
                super.onFailure(errorCode, msg);
                showToast(R.string.network_server_failure);
            }
            @Override public void onFinish() {
                dismissDialog();
            }
        });
    }

    /**
     * Shows the progress dialog, then asks UMShareAPI for the chosen platform's user info.
     * onComplete forwards the returned map to submitThirdPartyLogin and leaves the dialog for that
     * request's onFinish. onError and onCancel dismiss the dialog themselves.
     */
    private void loginWithPlatform(SHARE_MEDIA platform) {
        ProgressTextDialog loading = new ProgressTextDialog();
        loading.setText(getString(R.string.launcher_login_submit));
        showDialog(loading);
        UMAuthListener authListener = new UMAuthListener() {
            @Override public void onStart(SHARE_MEDIA platform) {
            }
            @Override public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> map) {
                submitThirdPartyLogin(map);
            }
            @Override public void onError(SHARE_MEDIA platform, int action, Throwable throwable) {
                // The stack trace is printed only when logging is enabled; otherwise the error is
                // dropped silently apart from the dialog closing.
                if(LogUtils.isEnabled()){
                    throwable.printStackTrace();
                }
                dismissDialog();
            }
            @Override public void onCancel(SHARE_MEDIA platform, int action) {
                dismissDialog();
            }
        };
        UMShareAPI.get(this).getPlatformInfo(this, platform, authListener);
    }

    /**
     * Replaces whatever the frame holds (nothing, the welcome view or the guide) with the login
     * layout. It wires every control to one listener, stores the inputs and panels in fields, and
     * fades the layout in. It is reached from onCreate or from routeToNextScreen.
     */
    private void showLoginForm() {
        // Dispatches on view id; an id not listed here does nothing.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(R.id.base_ensure == view.getId()){
                    loginWithEmail();
                } else if(R.id.base_modify == view.getId()){
                    Intent intent = new Intent(LauncherActivity.this, LaunchForgetActivity.class);
                    // Request code 10 is the one onActivityResult checks to flip the panels.
                    startActivityForResult(intent, 10);
                } else if(R.id.base_empty == view.getId()){
                    emailInput.setText("");
                } else if(R.id.base_right == view.getId()){
                    loginWithPlatform(SHARE_MEDIA.QQ);
                } else if(R.id.base_left == view.getId()){
                    loginWithPlatform(SHARE_MEDIA.WEIXIN);
                } else if(R.id.base_text == view.getId() || R.id.base_cancel == view.getId()){
                    toggleLoginPanel();
                }
            }
        };

        FrameLayout content = findViewById(R.id.base_frame);
        content.removeAllViews();

        LayoutInflater inflater = getLayoutInflater();
        View launcherContent = inflater.inflate(R.layout.activity_launcher_login2, content, false);

        TextView registerTip = launcherContent.findViewById(R.id.base_cancel);
        registerTip.setOnClickListener(clickListener);
        SpannableString spannableString = new SpannableString(getString(R.string.launcher_login_register_wechat));
        // The underline spans from index 0 to the full length, so the whole register prompt is
        // underlined.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerTip.setText(spannableString);

        launcherContent.findViewById(R.id.base_ensure).setOnClickListener(clickListener);
        launcherContent.findViewById(R.id.base_modify).setOnClickListener(clickListener);
        launcherContent.findViewById(R.id.base_right).setOnClickListener(clickListener);
        launcherContent.findViewById(R.id.base_left).setOnClickListener(clickListener);

        // show login panel
        launcherContent.findViewById(R.id.base_text).setOnClickListener(clickListener);
        // Set on every text change, so the clear button is visible only while the email field has
        // text; its state before the first edit comes from the layout.
        final View clearButton = launcherContent.findViewById(R.id.base_empty);
        clearButton.setOnClickListener(clickListener);

        emailInput = launcherContent.findViewById(R.id.base_title);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }
            @Override public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
            @Override public void afterTextChanged(Editable editable) {
                clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE: View.GONE);
            }
        });
        passwordInput = launcherContent.findViewById(R.id.base_summary);
        bottomPanel = launcherContent.findViewById(R.id.base_bottom);
        topPanel = launcherContent.findViewById(R.id.base_top);

        content.addView(launcherContent);
        // Fades the new form from fully transparent to opaque over 240 ms.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(240);
        launcherContent.startAnimation(animation);
    }

    /**
     * Each panel flips independently, so panels that start in opposite states swap: top VISIBLE
     * with bottom GONE becomes top GONE with bottom VISIBLE. INVISIBLE counts as not visible and
     * turns VISIBLE.
     */
    private void toggleLoginPanel(){
        if(bottomPanel.getVisibility() == View.VISIBLE){
            bottomPanel.setVisibility(View.GONE);
        } else {
            bottomPanel.setVisibility(View.VISIBLE);
        }
        if(topPanel.getVisibility() == View.VISIBLE) {
            topPanel.setVisibility(View.GONE);
        } else {
            topPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from LaunchForgetActivity flips the panels; any other request or
        // result is ignored.
        if(requestCode == 10 && resultCode == RESULT_OK){
            toggleLoginPanel();
        }
    }
}
