/*
 * Picks the fragment from the intent's mode: 20 gives CapturePreviewFragment, 10 gives
 * RetakeFragment, and any other value, or a missing mode read as 0, gives CaptureOneFragment.
 */
package com.nortator.academe.activity.capture;

import android.support.v4.app.Fragment;

import com.nortator.base.activity.SingleActivity;

public class CaptureFrameActivity extends SingleActivity {

    @Override
    protected Fragment createFragment() {
        int mode = getIntent().getIntExtra("extra.nortator.Academe.Document.MODE", 0);
        return 20 == mode ? new CapturePreviewFragment() : (
                10 == mode ? new RetakeFragment() : new CaptureOneFragment());
    }
}
