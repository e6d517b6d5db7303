/*
 * Static logging switch. Enabling it sets up the Logger tag, other helpers read isEnabled before
 * printing stack traces, and analytics events are sent only while logging is off. Both log methods
 * write at debug level whatever the switch says.
 */
package com.nortator.base.util;

import android.app.Activity;

import com.orhanobut.logger.Logger;
import com.umeng.analytics.MobclickAgent;

public class LogUtils {
    private static boolean enabled = false;

    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;

        if(isEnabled) {
            Logger.init("demo notes");
        }
    }

    public static void logInfo(String message) {
        Logger.d(message);
    }

    public static void logDebug(String message){
        Logger.d(message);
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
