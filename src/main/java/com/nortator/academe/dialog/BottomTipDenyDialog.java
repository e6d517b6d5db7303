/*
 * Extends the deny dialog with a bottom text view that closes it with -9. Other clicks keep the
 * parent's handling: -8 for submit and -7 otherwise. The bottom text comes from setTip and keeps
 * the layout's own text when no tip is set.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;

public class BottomTipDenyDialog extends DefaultDenyDialog {

    private String tip;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_bottom_tip_deny, container, false);
        // bindViews runs first so the title, message, submit and cancel views are wired exactly as
        // in the parent dialog.
        bindViews(view);
        TextView bottom = (TextView) view.findViewById(R.id.dialog_bottom);
        bottom.setOnClickListener(this);
        if (tip != null) {
            bottom.setText(tip);
        }
        return view;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (R.id.dialog_bottom == view.getId()) {
            dismissWithCode(-9);

        } else {
            super.onClick(view);
        }
    }

    /**
     * Must be called before the view is created, because the tip is read only in onCreateView.
     */
    public void setTip(String tip) {
        this.tip = tip;
    }
}
