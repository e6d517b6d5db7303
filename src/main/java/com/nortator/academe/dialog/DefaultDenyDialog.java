/*
 * A deny-style dialog with a title, a message, a submit button, a cancel view and an optional
 * image. Setters store values before the view is created, and bindViews applies them; subclasses
 * call bindViews on their own layouts. Submit closes with -8, while cancel and any other view a
 * subclass wires to this listener close with -7.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;

public class DefaultDenyDialog extends BaseDialog implements View.OnClickListener {

    private String titleText;
    private String messageText;
    private String submitText;
    /**
     * Boxed so null can mean unset. Both null and 0 leave the layout's image unchanged.
     */
    private Integer imageRes;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_default_deny, container, false);
        bindViews(view);
        return view;
    }

    public void bindViews(View view) {
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(messageText);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(titleText);

        //submit view
        TextView submitView = (TextView) view.findViewById(R.id.dialog_submit);
        submitView.setOnClickListener(this);
        // Only null keeps the layout's submit label; an empty string blanks it, unlike the isEmpty
        // check in the confirm dialog.
        if (submitText != null) {
            submitView.setText(submitText);
        }
        if (imageRes != null && imageRes != 0)
            ((ImageView) view.findViewById(R.id.dialog_image)).setImageResource(imageRes);
    }

    public void setSubmitText(String text) {
        this.submitText = text;
    }

    public void setTitleAndText(String title, String message) {
        this.messageText = message;
        this.titleText = title;
    }

    public void setImageRes(Integer imageRes) {
        this.imageRes = imageRes;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.dialog_submit) {
            dismissWithCode(-8);

        } else {
            // The default branch covers cancel and anything else wired here. Subclasses handle
            // their extra views before falling through to this method.
            dismissWithCode(-7);
        }
    }
}
