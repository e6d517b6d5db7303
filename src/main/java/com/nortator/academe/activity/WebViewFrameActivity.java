/*
 * Hosts one WebViewFragment and copies the URL, title and parameter bundle from the starting
 * intent into the fragment's arguments under the same keys.
 */
package com.nortator.academe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortator.base.activity.SingleActivity;

public class WebViewFrameActivity extends SingleActivity {

  @Override protected Fragment createFragment() {

    Bundle bundle = buildArguments(getIntent());
    Fragment fragment = createFragment(getIntent());
    fragment.setArguments(bundle);
    return fragment;
  }

  private Fragment createFragment(Intent intent) {
    return new WebViewFragment();
  }

  /**
   * An extra that is missing from the intent is stored as null under its key.
   */
  private Bundle buildArguments(Intent intent) {
    Bundle bundle = new Bundle();
    bundle.putString("extra.Academe.Web.URL", intent.getStringExtra("extra.Academe.Web.URL"));
    bundle.putString("extra.Academe.Web.TITLE", intent.getStringExtra("extra.Academe.Web.TITLE"));
    bundle.putBundle("extra.Academe.Web.PARAM", intent.getBundleExtra("extra.Academe.Web.PARAM"));
    return bundle;
  }
}
