/* Stand-in for the logging library that LogUtils calls (obfuscated name as the app calls it): writes to android.util.Log. */
package com.c.a;

import android.util.Log;

public class b_2 {
    private static String tag = "Academe";

    /** Sets the log tag. */
    public static void a(String newTag) {
        tag = newTag;
    }

    /** Logs a message, formatted with its arguments when there are any. */
    public static void a(String message, Object[] args) {
        Log.d(tag, args == null || args.length == 0 ? String.valueOf(message) : String.format(message, args));
    }
}
