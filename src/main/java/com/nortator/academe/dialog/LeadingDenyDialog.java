/*
 * Deny dialog drawn from the dialog_leading_deny layout; all setup after inflation is left to the
 * inherited bindViews, so this class changes only the layout.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.academe.R;

/**
 * 提示拒绝的对话框
 */
public class LeadingDenyDialog extends DefaultDenyDialog {

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_leading_deny, container, false);

        bindViews(view);

        return view;
    }
}
