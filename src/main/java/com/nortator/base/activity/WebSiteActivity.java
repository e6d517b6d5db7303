/*
 * Builds the WebSiteFragment this activity hosts and copies the URL, title and parameter bundle
 * from the launching intent into its arguments; subclasses swap the fragment type through
 * newWebFragment.
 */
package com.nortator.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortator.base.website.WebSiteFragment;

public class WebSiteActivity extends SingleActivity {

    /**
     * Override point for subclasses; createFragment is final, so a subclass's fragment still gets
     * the intent values.
     */
    protected WebSiteFragment newWebFragment() {
        return new WebSiteFragment();
    }

    // Passes the URL, title and parameters from the launching intent on to the fragment
    @Override
    protected final Fragment createFragment() {
        WebSiteFragment fragment = newWebFragment();
        // Reusing existing arguments keeps keys a subclass set in newWebFragment; only the three
        // web keys are overwritten.
        Bundle args = fragment.getArguments();
        if (args == null)
            args = new Bundle();

        Intent intent = getIntent();
        args.putString("extra.Academe.Web.URL", intent.getStringExtra("extra.Academe.Web.URL"));
        args.putString("extra.Academe.Web.TITLE", intent.getStringExtra("extra.Academe.Web.TITLE"));

        // A missing extra is stored as null rather than omitted.
        args.putBundle("extra.Academe.Web.PARAM", intent.getBundleExtra("extra.Academe.Web.PARAM"));

        fragment.setArguments(args);

        return fragment;
    }
}
