/*
 * A dialog that shows a title, a text and an amount placed into a string resource template.
 * setContent must be called before the view is built. The cancel view closes it with -9, and both
 * the submit view and the content area close it with -8.
 */
package com.nortator.academe.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;

public class DefaultBillDialog extends BaseDialog implements View.OnClickListener {

    private String title;
    private String text;
    private String amount;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogSurprise);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close it; only the wired views end it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_surprise_bill_default, container, false);

        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_submit).setOnClickListener(this);
        view.findViewById(R.id.dialog_content).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_text)).setText(text);

        // The amount is passed as the single format argument. If the template uses %s, a null
        // amount appears as the text null.
        String template = getString(R.string.surprise_bill_key);
        ((TextView) view.findViewById(R.id.dialog_center)).setText(String.format(template, amount));

        return view;
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (R.id.dialog_cancel == view.getId()) {
            dismissWithCode(-9);

        } else {
            // Any view other than cancel, that is submit or the content area, results in -8.
            dismissWithCode(-8);
        }
    }

    public void setContent(String title, String text, String amount) {
        this.title = title;
        this.text = text;
        this.amount = amount;
    }
}
