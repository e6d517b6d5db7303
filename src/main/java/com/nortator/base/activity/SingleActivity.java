package com.nortator.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.nortator.base.R;
import com.nortator.base.fragment.LazyLoadable;

/**
 * Hosts the single fragment from createFragment in R.id.base_frame.
 */
public abstract class SingleActivity extends BaseActivity{

    private Fragment contentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_frame);

        // A recreated activity gets its fragment back from the saved state; only a new one is added.
        contentFragment = getSupportFragmentManager().findFragmentById(R.id.base_frame);
        if (contentFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.base_frame, getContentFragment());
            transaction.commit();
        }
    }

    /**
     * Created once per activity instance, or restored with a recreated one. This is final, so
     * subclasses override createFragment instead.
     */
    public final Fragment getContentFragment() {
        if(contentFragment == null) {
            contentFragment = createFragment();
        }
        return contentFragment;
    }

    protected abstract Fragment createFragment();

    protected boolean canGoBack() {
        // A LazyLoadable content fragment allows back only while canLeave is true. Any
        // other fragment, or none yet, always allows it.
        if (contentFragment != null && contentFragment instanceof LazyLoadable) {
            return ((LazyLoadable) contentFragment).canLeave();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if(canGoBack()) {
            super.onBackPressed();
        }
    }
}
