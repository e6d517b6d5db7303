/*
 * Sets the app up at start: the base set-up first, then the SDKs, sharing and push registration,
 * each told whether this build is debuggable.
 */
package com.nortator.academe;

import android.content.pm.ApplicationInfo;

import com.nortator.base.BaseApplication;
import com.nortator.share.RegisterLogger;
import com.nortator.share.ShareHelper;
import com.umeng.message.PushAgent;

/**
 * The app: the base set-up, then the SDKs, sharing and push registration; a debuggable build
 * gets the debug set-up.
 */
public class AcademeApplication extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // True only when the debuggable flag is set in the installed application info.
        boolean debug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        initSdks(debug);
        ShareHelper.init(this, debug);
        PushAgent.getInstance(this).register(new RegisterLogger(debug));
    }
}
