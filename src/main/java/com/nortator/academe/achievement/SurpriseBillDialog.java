/*
 * Shows a dialog with a title, body text and a formatted line that inserts value into the
 * surprise_bill_key string. setData must supply all three before the view is built. Cancel
 * dismisses with -9, while submit or a tap on the content area dismisses with -8. Touching outside
 * the window does not close it.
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

public class SurpriseBillDialog extends BaseDialogFragment implements View.OnClickListener {

  private String value;

  private String title;

  private String text;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(), R.style.DialogSurprise);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Outside taps are ignored, so only the three wired views can close the dialog.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_surprise_bill_default, parent, false);
    view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
    view.findViewById(R.id.dialog_submit).setOnClickListener(this);
    view.findViewById(R.id.dialog_content).setOnClickListener(this);
    ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
    ((TextView) view.findViewById(R.id.dialog_text)).setText(text);
    // The string resource is a format pattern, and value is the argument passed to String.format
    // with it.
    String content = getString(R.string.surprise_bill_key);
    ((TextView) view.findViewById(R.id.dialog_center)).setText(String.format(content, value));
    return view;
  }

  @Override
  public void onClick(View v) {
    // Submit and the content view both fall to the else branch, so they behave the same.
    if (R.id.dialog_cancel == v.getId()) {
      dismissWithCode(-9);

    } else {
      dismissWithCode(-8);
    }
  }

  /**
   * The argument order is title, text, value.
   */
  public void setData(String title, String text, String value) {
    this.title = title;
    this.text = text;
    this.value = value;
  }
}
