package com.nortator.base.util;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

public class LogUtils {
    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;

        if(isEnabled) {
            com.c.a.b_2.a("demo notes");
        }
    }

    public static void logInfo(String message) {
        com.c.a.b_2.a(message, new Object[0]);
    }

    public static void logDebug(String message){
        com.c.a.b_2.a(message, new Object[0]);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void trackEvent(Activity activity, String eventId) {
        if (!enabled) {
            MobclickAgent.onEvent(activity, eventId);
        }
    }
}
