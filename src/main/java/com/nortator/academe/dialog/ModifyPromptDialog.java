/*
 * Prompt dialog on the dialog_modify_prompt layout that adds one message line in dialog_content on
 * top of DefaultPromptDialog's own binding.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.academe.R;

public class ModifyPromptDialog extends DefaultPromptDialog implements View.OnClickListener {
    private String text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_modify_prompt, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);

        TextView content = (TextView) view.findViewById(R.id.dialog_content);
        // The text is read when bindViews runs, so setContent must come before the view is
        // created; a null value shows an empty field.
        content.setText(text);
    }

    public void setContent(String text) {
        this.text = text;
    }

}
