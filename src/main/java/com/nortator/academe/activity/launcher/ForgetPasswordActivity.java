/*
 * Opens the password-recovery page in a single-fragment activity. createFragment builds a
 * WebViewFragment and passes it the forget-password title string and ApiConfig.forgetPasswordUrl
 * under the web title and URL argument keys.
 */
package com.nortator.academe.activity.launcher;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.nortator.academe.R;
import com.nortator.academe.activity.WebViewFragment;
import com.nortator.academe.network.ApiConfig;
import com.nortator.base.activity.SingleActivity;

public class ForgetPasswordActivity extends SingleActivity {

    @Override
    protected Fragment createFragment() {
        Bundle arguments = new Bundle();
        arguments.putString("extra.Academe.Web.TITLE", getString(R.string.launcher_login_forget));
        arguments.putString("extra.Academe.Web.URL", ApiConfig.forgetPasswordUrl);
        Fragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }
}
