/*
 * Hosts the home fragment as a single-fragment activity and passes it events through
 * onActivityResult with fixed request codes: 3120 with the new intent when the activity is
 * relaunched, and 3085 when the member token is about to expire. onResume binds the push device
 * token when needed and limits the expiry prompt with lastPromptTime. Results coming back to the
 * activity are also handed to the share library, and Back sends the task to the background.
 */
package com.nortator.academe.activity.launcher;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.activity.homepage.HomeFragment;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.ApiParams;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.activity.SingleActivity;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.PreferenceHelper;
import com.umeng.socialize.UMShareAPI;

/**
 * 主界面。
 */
public class HomeActivity extends SingleActivity {
    @Override protected Fragment createFragment() {
        return new HomeFragment();
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Storage permissions are requested at runtime only from Android M upward, with request
        // code 0; older versions get them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!AppUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions(new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 0);
            }
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fragment receives the new intent as result data, with code 3120 and result code 0.
        getContentFragment().onActivityResult(3120, 0, intent);
    }

    @Override protected void onResume() {
        super.onResume();
        // 设备码需要绑定时请求绑定
        if (MemberManager.getInstance().hasNoDeviceToken() && !TextUtils.isEmpty(PreferenceHelper.getInstance().getUmengToken())) {
            ApiParams params = ApiConfig.createParams(this);
            HttpRequest.get(ApiConfig.signinUrl, params, new JsonResponseCallback("绑定设备码(HomeActivity)") {
                @Override protected void onJsonSuccess(JSONObject json) {
                    if (ApiConfig.isSuccess(json)) {
                        // 更新状态
                        MemberManager.getInstance().updateDeviceToken();
                    }
                }
            });
        }

        // The check stamps the time whenever it passes, so the 20-minute gap restarts even when
        // isTokenExpiringSoon is false.
        if (isIntervalElapsed(System.currentTimeMillis())) {
            // 若当前间隔大于两次提示间隔
            if (MemberManager.getInstance().isTokenExpiringSoon()) {
                // Code 3085 with null data is how the fragment is told that the token is about to
                // expire.
                getContentFragment().onActivityResult(3085, 0, null);
            }
        }
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override public void onBackPressed() {
        // When canGoBack is false, Back does nothing. Otherwise the task moves to the background,
        // so the activity stays alive, and finish is the fallback if that throws.
        if (canGoBack()) {
            try {
                moveTaskToBack(true);
            } catch (Exception e) {
                finish();
            }
        }
    }

    // 两次提示至少间隔 20 分钟
    private boolean isIntervalElapsed(long currentTime) {
        // 1,200,000 ms is 20 minutes. lastPromptTime starts at 0, so the first resume passes; a
        // resume at t sets it to t, and one at t + 10 min returns false.
        if (currentTime - lastPromptTime > 1200000) {
            lastPromptTime = currentTime;
            return true;
        }

        return false;
    }

    /**
     * Held per instance, so a recreated activity starts at 0 again and can prompt on its first
     * resume.
     */
    private long lastPromptTime;
}
