package com.nortator.academe.activity.capture;

import android.support.v4.app.Fragment;

import com.nortator.base.activity.SingleActivity;

/**
 * Activity of capture, which contains an fragment
 */
public class CaptureActivity extends SingleActivity {

    @Override
    protected Fragment createFragment() {
        // The image extra wins over the speed extra; with neither set, the plain CaptureFragment
        // is used.
        return getIntent().getBooleanExtra("academe.Extra.IMAGE", false) ? new CaptureImageFragment() :
                (getIntent().getBooleanExtra("academe.Extra.SPEED", false)?new CaptureSpeedFragment():new CaptureFragment());
    }
}
