/*
 * A two-button confirm dialog with a title and a message. The right button closes with -8, and any
 * other wired view, which here is the left button, closes with -9. Setters store the texts before
 * the view exists, and bindViews copies them in. Button labels keep the layout defaults when given
 * null or empty text, while the title and message are always overwritten.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;

public class DefaultConfirmDialog extends BaseDialog implements View.OnClickListener {

    private String rightText;
    private String leftText;

    private String messageText;
    private String titleText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_default_confirm, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Expects views with the ids dialog_right, dialog_left, dialog_title and dialog_text inside
     * the given view.
     */
    public void bindViews(View view) {
        TextView rightView = (TextView) view.findViewById(R.id.dialog_right);
        rightView.setOnClickListener(this);

        // isEmpty covers both null and the empty string, leaving the layout's label in place.
        if (!TextUtils.isEmpty(rightText)) {
            rightView.setText(rightText);
        }
        TextView leftView = (TextView) view.findViewById(R.id.dialog_left);
        leftView.setOnClickListener(this);
        if (!TextUtils.isEmpty(leftText)) {
            leftView.setText(leftText);
        }
        ((TextView) view.findViewById(R.id.dialog_title)).setText(titleText);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(messageText);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.dialog_right) {
            dismissWithCode(-8);

        } else {
            dismissWithCode(-9);
        }
    }

    /**
     * The order is right then left, so swapping the arguments swaps the labels.
     */
    public void setButtonTexts(String rightText, String leftText) {
        this.rightText = rightText;
        this.leftText = leftText;
    }

    public void setMessage(String message) {
        this.messageText = message;
    }

    public void setTitle(String title) {
        this.titleText = title;
    }
}
