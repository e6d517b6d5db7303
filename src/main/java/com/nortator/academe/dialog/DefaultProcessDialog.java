/*
 * Shows a processing indicator with an optional message in a transparent window without a title,
 * and the user cannot cancel it. setMessage only affects the next view creation, while
 * updateMessage changes the visible text once the view exists.
 */
package com.nortator.academe.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;

/**
 * 默认处理过程对话框
 */
public class DefaultProcessDialog extends BaseDialog {

    private String message;
    private TextView messageView;
    /**
     * Nothing here assigns this field after its declaration, so onCreate always passes false and
     * back presses or outside taps cannot close the dialog.
     */
    private boolean cancelable = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_processing, container, false);
        messageView = (TextView) view.findViewById(R.id.dialog_text);
        // An empty or null message keeps the layout's default text.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTransparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(cancelable);
    }

    // 设置显示的消息提示
    public void setMessage(String message) {
        this.message = message;
    }

    public void updateMessage(String message) {
        // Calls made before onCreateView are dropped and not stored, so that text never appears
        // later.
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
