/*
 * Base DialogFragment whose window size, offset, gravity and animation are applied in onStart from
 * getters that subclasses override. A dismiss listener receives one result code at most: the code
 * passed to dismissWithCode, or -7 when the view is destroyed before any code was sent.
 * dismissWith reports the code, clears the listener and optionally dismisses the dialog.
 */
package com.nortator.base.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.nortator.base.R;

public class BaseDialog extends DialogFragment {

    /**
     * Set to null after its first call, so it fires at most once.
     */
    private ResultCallback dismissListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            // An exception from the superclass is swallowed, and the dialog is dismissed, allowing
            // state loss.
            super.onActivityCreated(savedInstanceState);
        } catch (Exception e) {
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (dismissListener != null) {
            // -7 is reported without dismissing again, because the view is already going away;
            // this runs only if no code was sent earlier.
            dismissWith(-7, false);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        Window window = null;
        if (getDialog() != null) {
            window = getDialog().getWindow();
        }
        if (window != null) {
            // The attributes are written before super.onStart, which shows the dialog.
            WindowManager.LayoutParams params = window.getAttributes();
            params.height = getDialogHeight();
            params.width = getDialogWidth();
            params.x = getDialogX();
            params.y = getDialogY();
            window.setAttributes(params);
            window.setGravity(getDialogGravity());
            window.setWindowAnimations(getAnimationStyle());
        }
        super.onStart();
    }

    public int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public int getDialogX() {
        return 0;
    }

    public int getDialogY() {
        return 0;
    }

    public int getDialogGravity() {
        return Gravity.CENTER;
    }

    public int getAnimationStyle() {
        return R.style.DialogAnim_Center;
    }

    public void setDismissListener(ResultCallback dismissListener) {
        this.dismissListener = dismissListener;
    }

    protected void dismissWithCode(int code) {
        dismissWith(code, true);
    }

    /**
     * The listener is called before dismissal and then cleared, so a later onDestroyView does not
     * also report -7.
     */
    protected void dismissWith(int code, boolean dismiss) {
        if (dismissListener != null) {
            dismissListener.onResult(code);
            dismissListener = null;
        }
        if (dismiss) {
            dismissAllowingStateLoss();
        }
    }
}
