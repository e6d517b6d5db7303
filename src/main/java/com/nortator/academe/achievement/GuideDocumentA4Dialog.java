/*
 * Shows a full-screen guide about A4 documents using the DialogFullScreen theme. Its single submit
 * button closes it with code -7, and a touch outside the content also cancels it.
 */
package com.nortator.academe.achievement;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.nortator.academe.R;
import com.nortator.base.fragment.FullScreenDialogFragment;

public class GuideDocumentA4Dialog extends FullScreenDialogFragment {
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_guide_document_a4, container, false);
        // The only control in this dialog; the dismiss code -7 tells the caller the guide was
        // acknowledged.
        view.findViewById(R.id.dialog_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissWithCode(-7);
            }
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public int getHeight() {
        // Stretches the window to the full screen height so the guide layout covers the whole
        // screen.
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
