/*
 * Shows a surprise card with top and bottom texts and one button, and pressing the button closes
 * it with -8. Touching outside also closes it, through the dialog itself rather than onClick. The
 * texts are set beforehand and copied into the views once.
 */
package com.nortator.academe.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;

/**
 * 默认惊喜框
 */
public class DefaultSurpriseDialog extends BaseDialog implements View.OnClickListener {
    private String topText;
    private String buttonText;
    private String bottomText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_surprise_default, container, false);
        TextView submitButton = (TextView) view.findViewById(R.id.dialog_submit);
        submitButton.setOnClickListener(this);
        // An empty or null buttonText keeps the layout's label.
        if (!TextUtils.isEmpty(buttonText)) {
            submitButton.setText(buttonText);
        }
        ((TextView) view.findViewById(R.id.dialog_bottom)).setText(bottomText);
        ((TextView) view.findViewById(R.id.dialog_top)).setText(topText);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogSurprise);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // An outside tap closes the dialog without going through onClick, so no -8 is sent.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dismissWithCode(-8);
    }

    /**
     * Takes the bottom text first, which is the reverse of the on-screen order.
     */
    public void setTexts(String bottomText, String topText) {
        this.bottomText = bottomText;
        this.topText = topText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
