/*
 * A deny dialog whose bottom text works as a toggle: tapping it flips its selected state. The
 * submit button then closes with -8 if the toggle is selected and -9 if not, and any other wired
 * view closes with -7. The bottom text comes from setTip, which here stores it in this class
 * rather than in the parent's field.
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

public class BottomCheckDenyDialog extends BottomTipDenyDialog {

    private String text;
    private TextView bottomView;

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_bottom_check_deny, container, false);

        bottomView = (TextView) view.findViewById(R.id.dialog_bottom);
        bottomView.setOnClickListener(this);
        bottomView.setText(text);

        // The inherited bindViews wires the title, message, cancel and submit views, all to this
        // onClick.
        bindViews(view);
        return view;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.dialog_submit) {
            // The code reflects the toggle at the moment of submit: tapping the bottom once and
            // then submitting yields -8.
            dismissWithCode(bottomView.isSelected() ? -8 : -9);

        } else if (view.getId() == R.id.dialog_bottom) {
            bottomView.setSelected(!bottomView.isSelected());
        } else {
            dismissWithCode(-7);
        }
    }

    @Override
    public void setTip(String text) {
        this.text = text;
    }
}
