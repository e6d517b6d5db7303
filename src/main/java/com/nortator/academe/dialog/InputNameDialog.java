/*
 * Name-input prompt that uses the input view's enabled flag as its state: enabled means editing,
 * disabled means confirming. The left button while confirming returns to editing, and the right
 * button while editing moves to confirming; every other click, including the right button while
 * confirming, goes to DefaultPromptDialog.
 */
package com.nortator.academe.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.academe.R;

public class InputNameDialog extends DefaultPromptDialog {
    private TextView contentView, rightView;
    private View dateView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_input_name, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        contentView = (TextView) view.findViewById(R.id.dialog_content);
        rightView = (TextView) view.findViewById(R.id.dialog_right);
        dateView = view.findViewById(R.id.dialog_date);
    }

    @Override
    public void onClick(View v) {
        // Back to editing: small grey hint text, a preview label on the right button, the date
        // view shown and the input reopened.
        if (!getInputView().isEnabled() && R.id.dialog_left == v.getId()) {
            contentView.setTextColor(Color.parseColor("#999999"));
            contentView.setText(R.string.input_name_description);
            contentView.setTextSize(12f);
            rightView.setText(R.string.input_name_preview);
            dateView.setVisibility(View.VISIBLE);
            getInputView().setEnabled(true);
        } else if (getInputView().isEnabled() && R.id.dialog_right == v.getId()) {
            // Confirm state: a larger orange prompt, a confirm label on the right button, the date
            // hidden and the input locked.
            contentView.setTextColor(Color.parseColor("#FF9F00"));
            contentView.setText(R.string.input_name_ensure);
            contentView.setTextSize(15f);
            rightView.setText(R.string.umeng_socialize_ensure_btn_str);
            dateView.setVisibility(View.GONE);
            getInputView().setEnabled(false);
        } else {
            super.onClick(v);
        }
    }
}
