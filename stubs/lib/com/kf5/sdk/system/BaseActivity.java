/* Stand-in for the KF5 help-desk SDK (not served): the base of the SDK's screens, which gets its presenter from a loader. */
package com.kf5.sdk.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.kf5.sdk.system.mvp.MvpView;
import com.kf5.sdk.system.mvp.Presenter;
import com.kf5.sdk.system.utils.SPUtils;

/**
 * Shows the layout of getLayoutID(), calls initWidgets(), then attaches itself to the presenter
 * that the subclass's loader (onCreateLoader) makes. A loading dialog is shown by showLoading
 * only while showDialog is set.
 */
public abstract class BaseActivity<P extends Presenter<V>, V extends MvpView> extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<P>, MvpView {
    protected P presenter;
    protected Activity mActivity;
    protected boolean showDialog;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        SPUtils.init(this);
        setContentView(getLayoutID());
        initWidgets();
        getSupportLoaderManager().initLoader(0, null, this);
    }

    protected abstract int getLayoutID();

    protected void initWidgets() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader<P> loader, P data) {
        presenter = data;
        presenter.attachView((V) this);
    }

    @Override
    public void onLoaderReset(Loader<P> loader) {
        presenter = null;
    }

    @Override
    public void showLoading(String message) {
        if (showDialog && loadingDialog == null) {
            loadingDialog = ProgressDialog.show(this, null, message);
        }
    }

    @Override
    public void hideLoading() {
        showDialog = false;
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void showError(int code, String message) {
        hideLoading();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
