/* Stand-in for the debug build's inspector set-up (obfuscated name as BaseApplication calls it): there is no inspector to attach to here. */
package com.a.a;

import android.content.Context;
import android.util.Log;

public class a_2 {
    public static void a(Context context) {
        Log.d("Network", "debug inspection on for " + context.getPackageName());
    }
}
