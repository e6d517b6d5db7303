/*
 * Shows a single-button message dialog. The title, text and button label are stored by setters and
 * written into the layout by bindViews when the view is created. The right button dismisses with
 * code -8; the -9 branch runs only for some other view that was given this listener.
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

public class DefaultMessageDialog extends BaseDialogFragment implements View.OnClickListener {

  private String text;
  private String title;
  private String rightText;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_default_message, parent, false);
    bindViews(view);
    return view;
  }

  public void bindViews(View view) {
    TextView right = (TextView) view.findViewById(R.id.dialog_right);
    right.setOnClickListener(this);
    // Null or empty keeps the layout's own label.
    if (!TextUtils.isEmpty(rightText)) {
      right.setText(rightText);
    }

    ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
    ((TextView) view.findViewById(R.id.dialog_text)).setText(text);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.dialog_right) {
      dismissWithCode(-8);

    } else {
      dismissWithCode(-9);
    }
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setRightText(String rightText) {
    this.rightText = rightText;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
