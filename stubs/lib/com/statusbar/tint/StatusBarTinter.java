/* Stand-in for the statusbar tint library (not served): colours the window's status bar, alpha (0-255) darkening it. */
package com.statusbar.tint;

import android.app.Activity;
import android.graphics.Color;
import android.view.WindowManager;

public class StatusBarTinter {
    public static void setColor(Activity activity, int color, int alpha) {
        if (activity == null) {
            return;
        }
        float keep = 1 - alpha / 255f;
        int tinted = Color.argb(255, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(tinted);
    }
}
