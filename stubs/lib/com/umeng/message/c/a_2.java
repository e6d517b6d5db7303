/* Stand-in for Umeng's resource ids (obfuscated names as ShareHelper uses them): the string shown when the target app is missing. */
package com.umeng.message.c;

import com.nortator.academe.R;

public class a_2 {
    public static class a_3 {
        public static final int umeng_socialize_install_app = R.string.umeng_socialize_install_app;
    }
}
