/*
 * Hosts HomeFragment as its single content fragment and opens files that other apps send or view.
 * ACTION_SEND and ACTION_VIEW intents are turned into an existing file path outside the app's data
 * directory, and that path is handed to CaptureCommitActivity for a result. Each signal to the
 * fragment (capture result, new intent, token expiring) goes through the fragment's
 * onActivityResult with a fixed request code. On each resume it binds the device token through the
 * sign-in request when none is bound yet and a Umeng token is stored. At most once per 20 minutes
 * it also checks whether the member token expires soon.
 */
package com.nortator.academe.activity.homepage;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.R;
import com.nortator.academe.activity.capture.CaptureCommitActivity;
import com.nortator.academe.member.MemberManager;
import com.nortator.academe.network.ApiConfig;
import com.nortator.academe.network.JsonResponseCallback;
import com.nortator.base.activity.SingleActivity;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.PreferenceHelper;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.IOException;

public class HomeActivity extends SingleActivity {
    /**
     * Time in milliseconds of the last accepted check in isIntervalElapsed; it starts at 0, so the
     * first resume always passes the interval test.
     */
    private long lastPromptTime;

    @Override
    protected Fragment createFragment() {
        return new HomeFragment();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000 is the request code used by openCaptureCommit; any other code goes to super and to
        // UMShareAPI so share callbacks get their results.
        if (10000 == requestCode) {
            // Result of CaptureCommitActivity is forwarded to the content fragment
            if (null != getContentFragment() && getContentFragment().getContext() != null) {
                getContentFragment().onActivityResult(131, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity (saved state) has handled its intent already.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
        // Storage permission is asked for at runtime only from Android 6.0 on; older versions
        // grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !AppUtils.hasPermission(HomeActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            }, 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // After the intent is handled, the fragment also receives it as data under code 3120 with
        // resultCode 0.
        getContentFragment().onActivityResult(3120, 0, intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request runs only while no device token is bound; a response code of 1 marks it
        // bound, so later resumes skip the request.
        if (MemberManager.getInstance().hasNoDeviceToken() && !TextUtils.isEmpty(PreferenceHelper.getInstance().getUmengToken())) {
            RequestParams params = ApiConfig.createParams(HomeActivity.this);
            HttpRequest.get(ApiConfig.signinUrl, params, new JsonResponseCallback("绑定设备码(HomeActivity)") {
                @Override
                protected void onSuccess(JSONObject response) {
                    if (1 == response.getIntValue("code")) {
                        MemberManager.getInstance().updateDeviceToken();
                    }
                }
            });
        }
        // The interval test comes first, so each 20-minute window is used up even when the token
        // is not near expiry.
        if (isIntervalElapsed(System.currentTimeMillis())) {
            if (MemberManager.getInstance().isTokenExpiringSoon()) {
                getContentFragment().onActivityResult(3085, 0, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the task to the background instead of destroying the activity; finish runs
        // only when moveTaskToBack returns false.
        if (!canGoBack()) return;
        PreferenceHelper.getInstance().clearCache();
        if (!moveTaskToBack(true)) {
            finish();
        }
    }

    private void handleIntent(Intent intent) {
        // Other actions, such as a normal launch, are ignored; the error toast appears only when a
        // send or view intent gives no usable path.
        if (Intent.ACTION_SEND.equals(intent.getAction())) {
            if (!handleSendIntent(intent)) {
                showToast(R.string.parsing_document_open_file_error);
            }
        } else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            if (!handleViewIntent(intent)) {
                showToast(R.string.parsing_document_open_file_error);
            }
        }
    }

    private void openCaptureCommit(String filePath) {
        Intent intent = new Intent(HomeActivity.this, CaptureCommitActivity.class);
        intent.putExtra("extra.nortator.Academe.Document.MODE", filePath);
        startActivityForResult(intent, 10000);
    }

    private boolean handleSendIntent(Intent intent) {
        // A send intent with no EXTRA_STREAM gives false, which shows the error toast.
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (null == uri) {
            return false;
        } else {
            String path = resolveExternalPath(uri);
            if (!TextUtils.isEmpty(path)) {
                openCaptureCommit(path);
                return true;
            }
            return false;
        }
    }

    private boolean handleViewIntent(Intent intent) {
        String path = resolveExternalPath(intent.getData());
        if (!TextUtils.isEmpty(path)) {
            openCaptureCommit(path);
            return true;
        }
        return false;
    }

    // Resolves the file behind an incoming uri, excluding files inside the app's own data directory
    private String resolveExternalPath(Uri uri) {
        // Only the decoded path part of the uri is used, not its scheme or authority, and it must
        // name a file that exists on disk.
        String path = null == uri ? null : Uri.decode(uri.getEncodedPath());
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            // The canonical forms resolve ".." and symlinks before comparing. With dataDir
            // /data/data/pkg, /data/data/pkg/files/a is rejected, but /data/data/pkg2/a passes
            // because the separator is appended to the prefix.
            File file = new File(path).getCanonicalFile();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String filePath = file.getPath();
            if (!file.exists() || filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator)) {
                return null;
            }
            return filePath;
        } catch (IOException e) {
            return null;
        }
    }

    // Returns true at most once every 20 minutes
    private boolean isIntervalElapsed(long currentTime) {
        long interval = 20 * 60 * 1000L;
        // Strictly greater than 1,200,000 ms: a resume 1,199,999 ms after the last accepted one
        // returns false, and one at 1,200,001 ms returns true and resets the time.
        if (currentTime - lastPromptTime > interval) {
            lastPromptTime = currentTime;
            return true;
        } else {
            return false;
        }
    }
}
