/*
 * Shows a single guide layout in a full-screen, title-less dialog that closes on its submit button
 * or on a tap outside.
 */
package com.nortator.academe.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogLarge;

public class GuideForDocPaperDialog extends BaseDialogLarge {

    public GuideForDocPaperDialog() {
        //Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_guide_document_a4, container, false);
        view.findViewById(R.id.dialog_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Closes through the base dialog with result code -7, matching the cancel code
                // used by MemberUpgradeDialog.
                dismissWithCode(-7);
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the DialogFullScreen theme rather than the guiding theme of the preview guide; the
        // no-title request is made before any content is set on this new Dialog.
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Tapping outside the window also cancels it, so the guide can be left without the submit
        // button.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
