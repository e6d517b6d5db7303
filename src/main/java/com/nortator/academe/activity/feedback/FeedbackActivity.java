/*
 * Lets the user file a feedback ticket through the inherited feedback screen, but first makes sure
 * a support-system user exists for the email typed on that screen. Clicking the submit view starts
 * registerUser instead of the inherited handling when no user token is stored or the stored name
 * differs from the typed email. Registration success stores the user and then submits; a non-zero
 * error retries as loginAndSubmit, which stores and submits the same way. The stored token, id and
 * name are the shared state that initWidgets reads back, and getDataMap builds the ticket title
 * and body that are sent.
 */
package com.nortator.academe.activity.feedback;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.kf5.sdk.system.UserInfoAPI;
import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.utils.SPUtils;
import com.kf5.sdk.system.utils.SafeJson;
import com.kf5.sdk.ticket.FeedBackActivity;
import com.nortator.academe.R;
import com.nortator.academe.member.MemberManager;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.LogUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends FeedBackActivity implements View.OnClickListener {
    private EditText emailEdit;

    @Override protected void initWidgets() {
        super.initWidgets();
        // The email field is the layout's base_text view, added by the overridden layout.
        emailEdit = (EditText) findViewById(R.id.base_text);
        // The stored user name is the email that saveUserAndSubmit last saved, so the field
        // reopens with the email that last got a user.
        if (!TextUtils.isEmpty(SPUtils.getUserName())) {
            emailEdit.setText(SPUtils.getUserName());
        }
    }

    @Override protected int getLayoutID() {
        return R.layout.activity_feedback;
    }

    @Override public void onClick(View view) {
        // Only the submit view is intercepted; every other click, and a submit whose typed email
        // matches the stored user, goes on to the inherited handler.
        if (view.getId() == R.id.kf5_right_text_view) {
            if (TextUtils.isEmpty(SPUtils.getUserToken())) {
                // 说明是初次输入邮箱注册用户
                registerUser(emailEdit.getText().toString());
                // Returning here skips the inherited handler, so the ticket is only submitted
                // later from the network callback.
                return;
            } else {
                String name = SPUtils.getUserName();
                String email = emailEdit.getText().toString();
                // A different email with a token already stored means a new user is registered, so
                // the ticket is filed under the email now typed.
                if (!TextUtils.equals(name, email)) {
                   registerUser(email);
                   return;
                }
            }
        }

        super.onClick(view);
    }

    /**
     * The body is the typed content, three newlines, then a system_version line and a
     * product_version line holding the device info and the app version name.
     */
    @Override public Map<String, String> getDataMap() {
        String content = getFBContent();
        StringBuilder builder = new StringBuilder(content);
        builder.append("\n\n\n").append("system_version：").append(getDeviceInfo());
        builder.append("\n").append("product_version：").append(AppUtils.getVersionName(this));
        String kf5Title = getString(R.string.feedback_question_from);
        Map<String, String> dataMap = new ArrayMap<>();
        // feedback_question_from is used as a format string with the member's nickname as its
        // argument.
        dataMap.put("title", String.format(kf5Title, MemberManager.getInstance().getMember().nickname));
        dataMap.put("content", builder.toString());

        return dataMap;
    }

    /**
     * Gives the model and OS release joined by one space; if that throws, it falls back to
     * "unknown device" followed by the SDK level.
     */
    private String getDeviceInfo() {
        try {
            return android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            return "unknown device " + android.os.Build.VERSION.SDK_INT;
        }
    }

    private void registerUser(final String email) {
        Map<String, String> map = new ArrayMap<>();
        // Only the email is sent, so the same typed value identifies the user for both
        // registration and the login fallback.
        map.put("email", email);

        UserInfoAPI.getInstance().createUser(map, new HttpRequestCallBack() {
            @Override public void onSuccess(String data) {
                JSONObject obj = SafeJson.parseObj(data);
                int error = SafeJson.safeInt(obj, "error");
                // Any non-zero error falls back to logging in with the same email. A transport
                // failure is reported, and nothing is submitted.
                if (error == 0) {
                    JSONObject dataObj = SafeJson.safeObject(obj, "data");
                    // The user object sits under data.user; if either level is missing it comes
                    // back null, and saveUserAndSubmit then does nothing.
                    JSONObject userObj = SafeJson.safeObject(dataObj, "user");
                    saveUserAndSubmit(userObj, email);
                } else {
                    loginAndSubmit(email);
                }
            }

            @Override public void onFailure(String info) {
                if (LogUtils.isEnabled()) {
                   LogUtils.logInfo("注册客服系统失败 ： " + info);
                }
                Toast.makeText(FeedbackActivity.this, R.string.network_server_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null user submits nothing and shows nothing. A JSONException stops the remaining saves but
     * the submit still runs, so a missing id leaves the old id and name stored.
     */
    private void saveUserAndSubmit(JSONObject userObj, final String email) {
        if (userObj != null) {
            try {
                SPUtils.saveUserToken(userObj.getString("userToken"));
                SPUtils.saveUserId(userObj.getInt("id"));
                SPUtils.saveUserName(email);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The submit is posted to the UI thread so it runs there whatever thread the callback
            // arrived on.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    onSubmittingTicket();
                }
            });
        }
    }

    private void loginAndSubmit(final String email) {
        Map<String, String> map = new ArrayMap<>();
        map.put("email", email);

        UserInfoAPI.getInstance().loginUser(map, new HttpRequestCallBack() {
            @Override
            public void onSuccess(String data) {
                final JSONObject obj = SafeJson.parseObj(data);
                // An unparseable response shows the submit-failure toast and submits nothing.
                if (obj == null) {
                    Toast.makeText(FeedbackActivity.this, R.string.feedback_submit_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
                int error = SafeJson.safeInt(obj, "error");
                if (error == 0) {
                    JSONObject dataObj = SafeJson.safeObject(obj, "data");
                    JSONObject userObj = SafeJson.safeObject(dataObj, "user");
                    // A success response without a user object ends silently, with no toast and no
                    // submit.
                    if (userObj != null) {
                        saveUserAndSubmit(userObj, email);
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            try {
                                // The server's message field is shown as it is; if it is missing,
                                // the exception is caught and no toast appears.
                                String message = obj.getString("message");
                                Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }

            @Override public void onFailure(String info) {
                if (LogUtils.isEnabled()) {
                    LogUtils.logInfo("登录客服系统失败 ： " + info);
                }
                Toast.makeText(FeedbackActivity.this, R.string.network_server_failure, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
