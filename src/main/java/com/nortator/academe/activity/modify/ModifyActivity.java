/*
 * Launches a single-fragment screen whose fragment is chosen by an integer operation code:
 * createIntent stores the code under the OPERATE extra, and createFragment reads it back.
 */
package com.nortator.academe.activity.modify;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.nortator.base.activity.SingleActivity;
import com.nortator.base.fragment.BaseFragment;

public class ModifyActivity extends SingleActivity {

    public static Intent createIntent(Context context, int operate) {
        Intent intent = new Intent(context, ModifyActivity.class);
        intent.putExtra("OPERATE", operate);
        return intent;
    }

    @Override
    protected Fragment createFragment() {
        // A missing extra reads as 0, so it and any code other than 10, 20 or 30 get a plain
        // BaseFragment.
        int operate = getIntent().getIntExtra("OPERATE", 0);
        if (10 == operate) {
            return new ModifyCropFragment();
        } else if (20 == operate) {
            return new ModifyFilterFragment();
        } else if (30 == operate) {
            return new ModifyExtraFragment();
        } else {
            return new BaseFragment();
        }
    }
}
