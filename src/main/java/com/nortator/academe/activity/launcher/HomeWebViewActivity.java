package com.nortator.academe.activity.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortator.academe.activity.WebViewFragment;
import com.nortator.base.activity.SingleActivity;

public class HomeWebViewActivity extends SingleActivity {
    /**
     * The title and URL extras become the fragment arguments of the same names. A missing extra
     * gives a null argument.
     */
    @Override protected Fragment createFragment() {
        Intent intent = getIntent();
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra.Academe.Web.TITLE", intent.getStringExtra("extra.Academe.Web.TITLE"));
        bundle.putString("extra.Academe.Web.URL", intent.getStringExtra("extra.Academe.Web.URL"));
        fragment.setArguments(bundle);
        return fragment;
    }

}
