/* Stand-in for Umeng's WeChat callback screen (a sharing and sign-in service, not rebuilt): WeChat's answer needs no handling here, so it closes at once. */
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This drops WeChat's answer; Umeng's passes it on.
        finish();
    }
}
