/* Stand-in for Umeng analytics' session calls (obfuscated name as the app calls it; an analytics service, not rebuilt). */
package com.umeng.a;

import android.content.Context;
import android.util.Log;

public class b_2 {
    /** The screen is paused. */
    public static void a(Context context) {
        Log.d("UmengSession", "pause " + context.getClass().getSimpleName());
    }

    /** The screen is resumed. */
    public static void b(Context context) {
        Log.d("UmengSession", "resume " + context.getClass().getSimpleName());
    }
}
