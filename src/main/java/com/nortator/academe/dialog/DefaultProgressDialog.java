/*
 * Shows a progress dialog with an optional message, set before showing through setMessage or
 * changed on screen through updateMessage.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;

/**
 * 默认进度条对话框
 */
public class DefaultProgressDialog extends BaseDialog {

    private String message;
    private TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);
        messageView = (TextView) view.findViewById(R.id.progress_text);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        return view;
    }

    // 设置显示的消息提示
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Unlike setMessage, this writes straight to the view, so it must only be called after
     * onCreateView has set messageView.
     */
    public void updateMessage(String message) {
        messageView.setText(message);
    }
}
