package com.nortator.academe.activity.capture;

import android.support.v4.app.Fragment;

import com.nortator.base.activity.SingleActivity;

/**
 * Activity of capture, which contains an fragment
 */
public class CaptureActivity extends SingleActivity {

    @Override
    protected Fragment createFragment() {
        // The image extra wins over the speed extra; with neither set, the plain one-shot capture
        // is used. The fragments are CaptureFrameActivity's: the image comes back in BitmapCache
        // (RetakeFragment), the speedy capture takes many pages (CapturePreviewFragment).
        return getIntent().getBooleanExtra("academe.Extra.IMAGE", false) ? new RetakeFragment() :
                (getIntent().getBooleanExtra("academe.Extra.SPEED", false)?new CapturePreviewFragment():new CaptureOneFragment());
    }
}
