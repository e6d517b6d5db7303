/*
 * Stand-in for Umeng share (a sharing and sign-in service, not rebuilt). Sign-in completes on the
 * main thread with a profile of the platform asked for; whether a platform's app is installed is
 * a setting (true unless a test changes it).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_INFO = 2;
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static boolean installed = true;

    public static void init(Context context, String appKey) {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    /** Tests set whether the platforms' apps count as installed. */
    public static void setInstalled(boolean isInstalled) {
        installed = isInstalled;
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        // Every platform counts as installed here, or none, as a test sets it; Umeng checks
        // whether that platform's app is on the device.
        return installed;
    }

    /**
     * Sign-in always succeeds here with a fixed profile and no app or network, and never calls
     * onError or onCancel; Umeng's signs in through the platform.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> profile = new HashMap<>();
        String name = platform.name().toLowerCase(Locale.US);
        profile.put("openid", name + "-openid-1");
        profile.put("unionid", name + "-unionid-1");
        profile.put("expires_in", "7200");
        profile.put("access_token", name + "-access-token");
        profile.put("refresh_token", name + "-refresh-token");
        profile.put("gender", "1");
        profile.put("city", "Hangzhou");
        profile.put("province", "Zhejiang");
        profile.put("country", "China");
        profile.put("profile_image_url", "http://avatar.example/" + name + ".png");
        profile.put("screen_name", platform.name() + " reader");
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_INFO, profile);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
