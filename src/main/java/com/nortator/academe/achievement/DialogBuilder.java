package com.nortator.academe.achievement;

import com.nortator.academe.dialog.BottomCheckDenyDialog;
import com.nortator.base.fragment.ResultCallback;

/**
 * The tip with a "never show again" check (dialog.BottomCheckDenyDialog) under the names the home
 * screen calls: confirming with the check ticked reports -8, without it -9, closing -7.
 */
public class DialogBuilder extends BottomCheckDenyDialog {

    public void setCheckBoxText(String text) {
        setTip(text);
    }

    public void setTitle(String title, String text) {
        setTitleAndText(title, text);
    }

    public void setConfirmText(String text) {
        setSubmitText(text);
    }

    public void setIcon(int icon) {
        setImageRes(icon);
    }

    public void setCallback(ResultCallback callback) {
        setDismissListener(callback);
    }
}
