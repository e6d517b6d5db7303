/*
 * Base activity that reports resume and pause to Umeng analytics, removes its OkHttpFinal tasks on
 * destroy, and shows centered toasts. It tracks at most one DialogFragment per activity instance
 * under a tag built in onCreate. showDialog, dismissDialog and getCurrentDialog all find that
 * dialog through the tag.
 */
package com.nortator.base.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

import com.nortator.base.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity implements HttpCycleContext{
    private String dialogTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tag is the class name plus the hash code, e.g. "MainActivity" and 12345 give
        // "MainActivity12345", so two instances of the same class use different tags.
        dialogTag = getClass().getSimpleName() + hashCode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the request tasks registered under getHttpTaskKey, which ties them to this
        // instance.
        HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
    }

    @Override
    public String getHttpTaskKey() {
        return "activity_http_cycle" + hashCode();
    }


    public void showToast(String message) {
        // The toast layout's root must be a TextView, because it is cast directly. Passing a null
        // parent means no parent layout params are applied.
        TextView messageView = (TextView) getLayoutInflater().inflate(R.layout.toast_layout_center, null);
        messageView.setText(message);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(messageView);
        toast.show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * With dismissLastDialog, the current tagged dialog is dismissed and the new one is shown.
     * Without it, the new one is shown only if no fragment holds the tag. Any exception from show,
     * such as calling it after state is saved, is swallowed, and the dialog simply does not
     * appear.
     */
    public void showDialog(DialogFragment fragment, boolean dismissLastDialog) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (dismissLastDialog) {
            dismissDialog();
            try {
                fragment.show(fragmentManager, dialogTag);
            } catch (Exception e) {
            }
        } else {
            try {
                if(fragmentManager.findFragmentByTag(dialogTag) == null){
                    fragment.show(fragmentManager, dialogTag);
                }
            } catch (Exception e) {
            }
        }
    }

    public void showDialog(DialogFragment fragment) {
        showDialog(fragment, true);
    }

    public void dismissDialog() {
        DialogFragment dialogFragment = getCurrentDialog();
        if (dialogFragment != null) {
            // dismissAllowingStateLoss also works after the activity's state has been saved, when
            // a plain dismiss would throw.
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    public DialogFragment getCurrentDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null) {
            return null;
        }
        // Returns null when no fragment carries the tag; the cast assumes only DialogFragments use
        // it.
        return (DialogFragment) fragmentManager.findFragmentByTag(dialogTag);
    }
}
