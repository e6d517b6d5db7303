/* Stand-in for an obfuscated status-bar helper (not served): colours the window's status bar. */
package com.b.a;

import android.app.Activity;

import com.statusbar.tint.StatusBarTinter;

public class b_2 {
    public static void a(Activity activity, int color, int alpha) {
        StatusBarTinter.setColor(activity, color, alpha);
    }
}
