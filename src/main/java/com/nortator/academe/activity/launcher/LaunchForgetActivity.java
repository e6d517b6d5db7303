/*
 * Sends a password-reset email for the typed address. The ensure button checks the email and shows
 * a progress dialog while it posts to forgetPasswordMailUrl; onFinish dismisses the dialog. On
 * success showForgetWechatHint swaps the bottom panel for the top one and turns base_modify into
 * an underlined link. Clicking that link returns RESULT_OK to the caller and closes. Server error
 * messages and network failures are shown as toasts.
 */
package com.nortator.academe.activity.launcher;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.achievement.ProgressTextDialog;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.util.ValidateUtils;

public class LaunchForgetActivity extends BaseActivity implements View.OnClickListener {
    private EditText emailEdit;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);
        findViewById(R.id.base_cancel).setOnClickListener(this);
        findViewById(R.id.base_ensure).setOnClickListener(this);
        emailEdit = (EditText) findViewById(R.id.base_text);
    }

    @Override public void onClick(View v) {
        int id = v.getId();
        if(R.id.base_cancel == id) {
            finish();
        } else if(R.id.base_ensure == id) {
            String email = emailEdit.getText().toString();
            // Empty input does nothing at all, while non-empty input with a bad format gets a
            // toast in submitForgetRequest.
            if(!TextUtils.isEmpty(email)) {
                submitForgetRequest(email);
            }
        } else if(R.id.base_modify == id) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    private void submitForgetRequest(String email) {
        if (!ValidateUtils.isEmail(email)) {
            showToast(R.string.launcher_login_error_email);
            return;
        }

        ((TextView) findViewById(R.id.base_summary)).setText(email);

        ProgressTextDialog loading = new ProgressTextDialog();
        loading.setText(getString(R.string.network_executing));
        showDialog(loading);

        RequestParams params = ApiConfig.createParams(this);
        params.addFormDataPart("email", email);
        HttpRequest.post(ApiConfig.forgetPasswordMailUrl, params, new JsonResponseCallback("忘记密码邮件发送") {
            @Override protected void onJsonSuccess(JSONObject json) {
                if (ApiConfig.isSuccess(json)) {
                    showForgetWechatHint();
                } else {
                    // An absent message gives null, which the isEmpty check drops, so the failure
                    // then shows nothing.
                    String message = json.getString("message");
                    if (!TextUtils.isEmpty(message)) {
                        LaunchForgetActivity.this.showToast(message);
                    }
                }
            }

            @Override public void onFailure(int errorCode, String msg) {
                // The inherited failure handling runs first, then the generic server-failure toast
                // is shown.
                super.onFailure(errorCode, msg);
                LaunchForgetActivity.this.showToast(R.string.network_server_failure);
            }

            @Override public void onFinish() {
                LaunchForgetActivity.this.dismissDialog();
            }
        });
    }

    private void showForgetWechatHint() {
        TextView modify = (TextView) findViewById(R.id.base_modify);
        SpannableString spannableString = new SpannableString(getString(R.string.launcher_login_forget_wechat));
        // The span covers indexes 0 to length, so the whole hint text is underlined.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        modify.setText(spannableString);
        modify.setOnClickListener(this);
        findViewById(R.id.base_modify).setOnClickListener(this);
        // Hiding the bottom panel removes the email form, so no second request can be sent from
        // this screen.
        findViewById(R.id.base_bottom).setVisibility(View.GONE);
        findViewById(R.id.base_top).setVisibility(View.VISIBLE);
    }
}
