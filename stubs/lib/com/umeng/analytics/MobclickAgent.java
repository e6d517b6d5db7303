/* Stand-in for Umeng analytics (an analytics service, not rebuilt): page, event and session calls are logged only. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        Log.d(TAG, "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "page end " + page);
    }

    public static void onEvent(Context context, String eventId) {
        Log.d(TAG, "event " + eventId);
    }

    /** The screen is paused. */
    public static void onPause(Context context) {
        Log.d("UmengSession", "pause " + context.getClass().getSimpleName());
    }

    /** The screen is resumed. */
    public static void onResume(Context context) {
        Log.d("UmengSession", "resume " + context.getClass().getSimpleName());
    }
}
