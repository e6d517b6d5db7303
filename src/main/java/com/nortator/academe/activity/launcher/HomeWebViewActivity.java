package com.nortator.academe.activity.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortator.base.activity.SingleActivity;

public class HomeWebViewActivity extends SingleActivity {
    /**
     * The title and URL extras become the fragment arguments "title" and "url". A missing extra
     * gives a null argument.
     */
    @Override protected Fragment createFragment() {
        Intent intent = getIntent();
        WebViewFragment fragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", intent.getStringExtra("extra.Academe.Web.TITLE"));
        bundle.putString("url", intent.getStringExtra("extra.Academe.Web.URL"));
        fragment.setArguments(bundle);
        return fragment;
    }

}
