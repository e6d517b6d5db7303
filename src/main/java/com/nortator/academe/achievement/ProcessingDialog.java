/*
 * Shows a blocking progress dialog with a message on a transparent, untitled window. setMessage
 * supplies the text used when the view is built, and updateMessage changes it while the dialog is
 * shown. cancelable stays false, so the setCancelable call in onCreate stops back presses and
 * outside taps from dismissing the dialog.
 */
package com.nortator.academe.achievement;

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
import com.nortator.base.fragment.BaseDialogFragment;

public class ProcessingDialog extends BaseDialogFragment {

  private TextView textView;
  private String message;
  /**
   * Nothing in this class changes it, so the dialog is always made non-cancelable.
   */
  private boolean cancelable = false;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_processing, parent, false);
    textView = (TextView) view.findViewById(R.id.dialog_text);
    // Null or empty keeps the layout's default text.
    if (!TextUtils.isEmpty(message)) {
      textView.setText(message);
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
    // Applied in onCreate, so the flag is in place before the dialog is created and shown.
    setCancelable(cancelable);
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void updateMessage(String message) {
    // Before the view exists this call does nothing, and the text is lost; use setMessage at that
    // stage.
    if (textView != null) {
      textView.setText(message);
    }
  }
}
