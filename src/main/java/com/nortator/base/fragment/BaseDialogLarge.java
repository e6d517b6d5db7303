/*
 * Full-width variant of BaseDialog that builds its own dialog with the DialogFullScreen style, no
 * title, and cancel on outside touch, while keeping the inherited height, offset, gravity and
 * animation.
 */
package com.nortator.base.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.ViewGroup;
import android.view.Window;

import com.nortator.base.R;

public class BaseDialogLarge extends BaseDialog {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds the dialog directly instead of calling super.onCreateDialog, so the title feature
        // is requested again here.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
