/*
 * Sends a kf5 feedback ticket after making sure the kf5 user matches the email typed in the form.
 * A submit click checks the saved token and user name: if there is no token or the name differs,
 * createUser registers the email, falls back to loginUser when registration returns an error, and
 * saveUserAndSubmit stores the returned token and id before calling onSubmittingTicket. The
 * loading state wraps this chain and keeps the submit control disabled. getDataMap supplies the
 * ticket's title and body, adding device, app version and member details to the typed text.
 */
package com.nortator.academe.activity.routine;

import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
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

    private EditText emailInput;

    @Override
    protected void initWidgets() {
        super.initWidgets();
        emailInput = (EditText) findViewById(R.id.base_text);
        //kf5会自己管理，只要曾经登陆那么邮箱就在SP里
        if (!TextUtils.isEmpty(SPUtils.getUserName())) {
            emailInput.setText(SPUtils.getUserName());
        }
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_question_feedback;
    }

    @Override
    public void showLoading(String message) {
        // Submit stays disabled for as long as the loading state shows, and hideLoading turns it
        // back on, so each path that ends a request has to call hideLoading.
        setSubmitEnable(false);
        super.showLoading(message);
    }

    @Override
    public void hideLoading() {
        setSubmitEnable(true);
        super.hideLoading();
    }

    @Override
    public Map<String, String> getDataMap() {
        //确定提交项目的内容，标题和内容
        StringBuilder content = new StringBuilder(getFBContent());
        // Device and app details follow three HTML line breaks, giving for example
        // "text<br/><br/><br/>system_version：<model> <release><br/>product_version：<version
        // name>".
        content.append("<br/><br/><br/>").append("system_version：").append(getDeviceInfo());
        content.append("<br/>").append("product_version：").append(AppUtils.getVersionName(this));
        Member member = MemberManager.getInstance().getMember();
        // The whole current member is serialized with fastjson and appended, so the ticket carries
        // the account data with it.
        content.append("<br/>member info：").append(JSON.toJSON(member));

        String mainTitle = getString(R.string.feedback_question_from);
        Map<String, String> dataMap = new ArrayMap<>();
        // The feedback_question_from string is a format that takes the member's nickname;
        // getMember() is dereferenced here without a check, so a member must be present.
        dataMap.put("title", String.format(mainTitle, MemberManager.getInstance().getMember().nickname));
        dataMap.put("content", content.toString());
        return dataMap;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only a click on the view with id kf5_right_text_view is checked for a matching kf5
        // account first; every other click goes straight to the base class.
        if (R.id.kf5_right_text_view == v.getId()) {
            //添加邮箱
            //1.是否已经登陆了，如果还没有登陆，那就用邮箱注册然后提交
            if (TextUtils.isEmpty(SPUtils.getUserToken())) {
                // With no saved kf5 token, an account is created from the typed email and the
                // click ends here; the ticket is sent later by saveUserAndSubmit once the account
                // data is stored.
                createUser(VdsAgent.trackEditTextSilent(emailInput).toString());
                return;
            }
            //2.如果已经登陆，那么检查邮箱
            String userName = SPUtils.getUserName();
            String email = VdsAgent.trackEditTextSilent(emailInput).toString();
            //2.1邮箱相同，那么提交
            if (!TextUtils.equals(userName, email)) {
                //2.2邮箱不相同，那么新建用户，保存用户信息，然后提交
                createUser(email);
                // Returning before super keeps the ticket from going out under the saved user; it
                // is sent after the new email's account is stored.
                return;
            }
        }
        // Reached when a token exists and the saved name equals the typed email, or for any other
        // view.
        super.onClick(v);
    }

    private String getDeviceInfo() {
        String deviceInfo;
        try {
            // The Build fields are read in a try block; if that throws, the text falls back to
            // "unknown device" plus the SDK number, such as "unknown device 28".
            deviceInfo = android.os.Build.MODEL + " " + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            deviceInfo = "unknown device " + android.os.Build.VERSION.SDK_INT;
        }
        return deviceInfo;
    }

    private void handleCreateUserResult(String response, String email) {
        JSONObject jsonObject = SafeJson.parseObj(response);
        // Error 0 means data.user carries the new token and id; any other code falls back to
        // loginUser with the same email, which keeps the loading state already shown.
        if (SafeJson.safeInt(jsonObject, "error") == 0) {
            JSONObject dataObj = SafeJson.safeObject(jsonObject, "data");
            final JSONObject userObj = SafeJson.safeObject(dataObj, "user");
            if (userObj != null) {
                saveUserAndSubmit(userObj, email);
            }
        } else {
            loginUser(email);
        }
    }

    private void createUser(final String email) {
        // The loading state starts here and covers the follow-up login too. That is why loginUser
        // does not show it again.
        showLoading(getString(R.string.network_executing));
        Map<String, String> params = new ArrayMap<>();
        params.put("email", email);
        UserInfoAPI.getInstance().createUser(params, new HttpRequestCallBack() {

            @Override
            public void onSuccess(String result) {
                handleCreateUserResult(result, email);
            }

            @Override
            public void onFailure(String error) {
                if (LogUtils.isEnabled()) {
                    LogUtils.logInfo("注册客服系统失败 ： " + error);
                }
                // Clears the loading state started in createUser and re-enables submit before
                // telling the user the server call failed.
                hideLoading();
                Toast toast = Toast.makeText(QuestionFeedbackActivity.this, R.string.network_server_failure,Toast.LENGTH_SHORT);
                if(toast instanceof Toast){
                    VdsAgent.showToast(toast);
                }else{
                    toast.show();
                }
            }
        });
    }

    private void handleLoginResult(String response, final String email) {
        final JSONObject json = SafeJson.parseObj(response);
        // A null parse result ends the flow quietly: loading is hidden and no message is shown.
        if (json == null) {
            hideLoading();
            return;
        }
        int error = SafeJson.safeInt(json, "error");
        if (error == 0) {
            JSONObject dataObj = SafeJson.safeObject(json, "data");
            final JSONObject userObj = SafeJson.safeObject(dataObj, "user");
            if (userObj != null) {
                saveUserAndSubmit(userObj, email);
            }
        } else {
            // A non-zero error shows the server's message field as a toast; this path posts its UI
            // work to the main thread, unlike the failure callbacks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        hideLoading();
                        // If message is missing, getString throws and only the stack trace is
                        // printed, though loading has already been hidden by then.
                        String errorMsg = json.getString("message");
                        Toast toast = Toast.makeText(QuestionFeedbackActivity.this, errorMsg, Toast.LENGTH_SHORT);
                        if(toast instanceof Toast){
                            VdsAgent.showToast(toast);
                        }else{
                            toast.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void loginUser(final String email) {
        Map<String, String> params = new ArrayMap<>();
        params.put("email", email);
        UserInfoAPI.getInstance().loginUser(params, new HttpRequestCallBack() {

            @Override
            public void onSuccess(String result) {
                handleLoginResult(result, email);
            }

            @Override
            public void onFailure(String error) {
                if (LogUtils.isEnabled()) {
                    LogUtils.logInfo("登录客服系统失败 ： " + error);
                }
                hideLoading();
                Toast toast = Toast.makeText(QuestionFeedbackActivity.this, R.string.network_server_failure,Toast.LENGTH_SHORT);
                if(toast instanceof Toast){
                    VdsAgent.showToast(toast);
                }else{
                    toast.show();
                }
            }
        });
    }

    /**
     * Stores the token, id and the email used, so the next submit click finds a token and a
     * matching name and goes straight to the base submit; a JSON error while saving is only
     * printed, and the ticket is still submitted.
     */
    private void saveUserAndSubmit(JSONObject userObj, final String email) {
        //保存用户信息
        try {
            SPUtils.saveUserToken(userObj.getString("userToken"));
            SPUtils.saveUserId(userObj.getInt("id"));
            SPUtils.saveUserName(email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //提交信息
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSubmittingTicket();
            }
        });
    }
}
