/*
 * Shows a progress layout with one line of text. setText supplies the starting text before the
 * view is built, and updateText rewrites the text on the live view afterwards.
 */
package com.nortator.academe.achievement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogFragment;

public class ProgressTextDialog extends BaseDialogFragment {

  private String text;
  private TextView textView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_progress, parent, false);
    textView =  (TextView) view.findViewById(R.id.progress_text);
    // Null or empty keeps the layout's default text.
    if (!TextUtils.isEmpty(text)) {
      textView.setText(text);
    }
    return view;
  }

  public void setText(String text) {
    this.text = text;
  }

  /**
   * Writes straight to the view, so it may only be called after onCreateView has run.
   */
  public void updateText(String text) {
    textView.setText(text);
  }
}
