/*
 * Shows a dialog with a top line and a bottom line of text and a single submit button. setContent
 * sets both lines before the view is created. Submit dismisses with code -8, and touching outside
 * the window also closes the dialog.
 */
package com.nortator.academe.achievement;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogFragment;

public class SurpriseDefaultDialog extends BaseDialogFragment implements View.OnClickListener {

  private String topText;
  private String bottomText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_surprise_default, parent, false);
    view.findViewById(R.id.dialog_submit).setOnClickListener(this);
    ((TextView) view.findViewById(R.id.dialog_top)).setText(topText);
    ((TextView) view.findViewById(R.id.dialog_bottom)).setText(bottomText);
    return view;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(), R.style.DialogSurprise);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Outside taps close this dialog, unlike SurpriseBillDialog.
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Override
  public void onClick(View v) {
    // Only submit has this listener, so every call here is a submit.
    dismissWithCode(-8);
  }

  public void setContent(String topText, String bottomText) {
    this.topText = topText;
    this.bottomText = bottomText;
  }
}
