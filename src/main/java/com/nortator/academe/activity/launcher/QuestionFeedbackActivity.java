/*
 * Extends a support-desk feedback form so that a ticket is submitted only once the support system
 * holds a user token for the e-mail typed in. On submit, if no token is stored or the typed e-mail
 * differs from the stored one, it first creates a user for that e-mail. If creation reports an
 * error, it logs in with the same e-mail instead. The returned token, id and e-mail are saved, and
 * the ticket is then submitted on the UI thread. The ticket body is the user's text followed by
 * device, app version and member details.
 */
package com.nortator.academe.activity.launcher;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.kf5.sdk.system.UserInfoAPI;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;
import com.kf5.sdk.system.utils.SafeJson;
import com.kf5.sdk.ticket.FeedBackActivity;
import com.nortator.academe.R;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFeedbackActivity extends FeedBackActivity implements View.OnClickListener {
    /**
     * E-mail that identifies the reporter to the support system; on submit it is compared with the
     * stored user name.
     */
    private EditText emailInput;

    @Override
    protected void initWidgets() {
        super.initWidgets();

        emailInput = (EditText) findViewById(R.id.base_text);

        // Prefills the account saved by an earlier registration or login, so a returning user with
        // an unchanged e-mail skips registration.
        if (!TextUtils.isEmpty(SPUtils.getUserName())) {
            emailInput.setText(SPUtils.getUserName());
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_question_feedback;
    }

    @Override
    public void showLoading(String msg) {
        // Submit is disabled for as long as loading is shown, so a second tap cannot start another
        // request.
        setSubmitEnable(false);
        super.showLoading(msg);
    }

    @Override
    public void hideLoading() {
        setSubmitEnable(true);
        super.hideLoading();
    }

    @Override
    public Map<String, String> getDataMap() {
        // Appends diagnostics after three HTML line breaks: device model and OS release, app
        // version name, and the current member serialised to JSON, each on its own line.
        StringBuilder contentBuilder = new StringBuilder(getFBContent());
        contentBuilder.append("<br/><br/><br/>")
                .append("system_version：").append(getDeviceInfo());
        contentBuilder.append("<br/>")
                .append("product_version：").append(AppUtils.getVersionName(this));
        Member member = MemberManager.getInstance().getMember();
        contentBuilder.append("<br/>")
                .append("member info：").append(JSON.toJSON(member));

        String title = getString(R.string.feedback_question_from);
        Map<String, String> params = new ArrayMap<>();
        // The title string is a format pattern filled with the member's nickname; a null member
        // would throw here.
        params.put("title", String.format(title, MemberManager.getInstance().getMember().nickname));
        params.put("content", contentBuilder.toString());
        return params;
    }

    @Override
    public void onClick(View v) {
        // Only the submit control is intercepted; every other click goes straight to the base
        // handler.
        if (R.id.kf5_right_text_view == v.getId()) {
            // Without a token, or with an e-mail other than the saved one, the user is registered
            // first and submission continues from saveUserInfo instead of the base handler.
            if (TextUtils.isEmpty(SPUtils.getUserToken())) {
                registerSupportUser(emailInput.getText().toString());
                return;
            } else {
                String currentUser = SPUtils.getUserName();
                String targetUser = emailInput.getText().toString();
                if (!TextUtils.equals(currentUser, targetUser)) {
                    registerSupportUser(targetUser);
                    return;
                }
            }
        }
        super.onClick(v);
    }

    private String getDeviceInfo() {
        try {
            // Model and release are separated by a space; the fallback reports only the SDK level.
            return Build.MODEL + " " + Build.VERSION.RELEASE;
        } catch (Exception e) {
            return "unknown device " + Build.VERSION.SDK_INT;
        }
    }

    /**
     * Error code 0 means the user was created, and the nested data.user object is saved. Any other
     * code falls back to logging in with the same e-mail.
     */
    private void handleCreateUserResponse(String response, String email) {
        JSONObject jsonObject = SafeJson.parseObj(response);
        if (SafeJson.safeInt(jsonObject, "error") == 0) {
            JSONObject jsonData = SafeJson.safeObject(jsonObject, "data");
            JSONObject userObj = SafeJson.safeObject(jsonData, "user");
            if (userObj == null) {
                return;
            }
            saveUserInfo(userObj, email);
        } else {
            loginSupportUser(email);
        }
    }

    private void registerSupportUser(final String email) {
        // Loading stays shown through the follow-up login, which does not show it again. A
        // transport failure hides it and shows a server-failure toast.
        showLoading(getString(R.string.network_executing));

        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("email", email);
        UserInfoAPI.getInstance().createUser(postParams, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                handleCreateUserResponse(result, email);
            }

            @Override
            public void onFailure(String msg) {
                if (LogUtils.isEnabled()) LogUtils.logInfo("注册客服系统失败 ： " + msg);
                hideLoading();
                Toast.makeText(QuestionFeedbackActivity.this, R.string.network_server_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An unparseable response only ends loading. Error 0 saves the user, and any other code shows
     * the server's message field as a toast.
     */
    private void handleLoginResponse(String response, final String email) {
        final JSONObject jsonObject = SafeJson.parseObj(response);
        if (jsonObject == null) {
            hideLoading();
        } else if (SafeJson.safeInt(jsonObject, "error") == 0) {
            JSONObject jsonData = SafeJson.safeObject(jsonObject, "data");
            JSONObject userObj = SafeJson.safeObject(jsonData, "user");
            if (userObj == null) {
                return;
            }
            saveUserInfo(userObj, email);
        } else {
            // Hiding loading and the toast touch views, so they are posted with runOnUiThread,
            // which runs them at once when already on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoading();
                        String message = jsonObject.getString("message");
                        Toast.makeText(QuestionFeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    private void loginSupportUser(final String email) {
        Map<String, String> postParams = new ArrayMap<>();
        postParams.put("email", email);
        UserInfoAPI.getInstance().loginUser(postParams, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                handleLoginResponse(result, email);
            }

            @Override
            public void onFailure(String msg) {
                if (LogUtils.isEnabled()) LogUtils.logInfo("登录客服系统失败 ： " + msg);
                hideLoading();
                Toast.makeText(QuestionFeedbackActivity.this, R.string.network_server_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the token, the numeric id and the typed e-mail, so a later submit with the same
     * e-mail skips registration. The ticket is submitted even if reading these fields throws.
     */
    private void saveUserInfo(JSONObject userObj, String email) {
        try {
            SPUtils.saveUserToken(userObj.getString("userToken")); //保存user token
            SPUtils.saveUserId(userObj.getInt("id"));
            SPUtils.saveUserName(email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSubmittingTicket();
            }
        });
    }
}
