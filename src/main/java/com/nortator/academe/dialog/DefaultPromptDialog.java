/*
 * Asks the user for a line of text. onCreateView fills the title, message, prefilled input and
 * button labels from fields set beforehand, and onViewCreated then opens the soft keyboard on the
 * input. The right button hands the typed text to the callback and closes with -8. The left button
 * closes with -9 without passing a value.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.util.KeyboardUtils;
import com.nortator.base.fragment.BaseDialog;
import com.nortator.base.fragment.ResultHandler;

/**
 * 消息提示框
 */
public class DefaultPromptDialog extends BaseDialog implements View.OnClickListener {
    private EditText input;
    private String title;
    private String inputText;
    private String rightText;
    private String leftText;
    private String message;
    private ResultHandler<String> callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_default_prompt, container, false);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(message);
        input = (EditText) view.findViewById(R.id.dialog_select);
        input.setText(inputText);
        // The length comes from the text just set, so the cursor lands after the prefilled input,
        // for example at position 5 for "hello".
        input.setSelection(VdsAgent.trackEditTextSilent(input).length()); // 将光标移至最后
        TextView rightView = (TextView) view.findViewById(R.id.dialog_right);
        rightView.setOnClickListener(this);
        if (!TextUtils.isEmpty(rightText)) {
            rightView.setText(rightText);
        }
        TextView leftView = (TextView) view.findViewById(R.id.dialog_left);
        leftView.setOnClickListener(this);
        if (!TextUtils.isEmpty(leftText)) {
            leftView.setText(leftText);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so input is already bound when the keyboard is requested.
        KeyboardUtils.showKeyboard(getActivity(), input);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (R.id.dialog_right == v.getId()) {
            // Without a callback the dialog still closes with -8, but the typed text is not passed
            // anywhere.
            if (callback != null) {
                // The text is delivered before dismissWithCode runs, so the handler already holds
                // it when it receives the -8 code.
                callback.setValue(VdsAgent.trackEditTextSilent(input).toString());
            }
            dismissWithCode(-8);
        } else {
            dismissWithCode(-9);
        }
    }

    // 输入提示信息
    public void setMessage(String message) {
        this.message = message;
    }

    // 设置提示标题
    public void setTitle(String title) {
        this.title = title;
    }

    // 设置输入栏默认消息
    public void setInputText(String inputText) {
        this.inputText = inputText;
    }

    /**
     * A null or empty label keeps that button's text from the layout.
     */
    public void setButtons(String rightText, String leftText) {
        this.rightText = rightText;
        this.leftText = leftText;
    }

    public void setCallback(ResultHandler<String> callback) {
        this.callback = callback;
        // The same object receives the dismissal codes.
        setDismissListener(this.callback);
    }
}
