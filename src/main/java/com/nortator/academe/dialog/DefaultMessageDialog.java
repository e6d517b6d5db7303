/*
 * Shows a title, a message and one confirm button, and closes with -8 when that button is pressed.
 * The text fields are set before showing, and initViews copies them into the views once.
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

/**
 * 默认消息提示框
 */
public class DefaultMessageDialog extends BaseDialog implements View.OnClickListener {

    private String title;
    private String content;
    private String rightText;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_default_message, container, false);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        TextView confirmButton = (TextView) view.findViewById(R.id.dialog_right);
        confirmButton.setOnClickListener(this);
        // An empty or null rightText keeps the button label from the layout.
        if (!TextUtils.isEmpty(rightText)) {
            confirmButton.setText(rightText);
        }
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(content);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Only dialog_right is registered in this class. Any other view routed to this listener
        // would close the dialog with -9.
        if (v.getId() == R.id.dialog_right) {
            dismissWithCode(-8);
        } else {
            dismissWithCode(-9);
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
