/*
 * Shows a two-button confirmation dialog. The setters store the title, message and button labels,
 * and bindViews copies them into the inflated layout when the view is created, so they must be set
 * before the dialog is shown. A click on the right button dismisses with code -8, and a click on
 * the left button dismisses with -9.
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

public class DefaultConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

  private String rightText;
  private String leftText;
  private String title;
  private String message;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_default_confirm, parent, false);
    bindViews(view);
    return view;
  }

  /**
   * A button label is replaced only when it is non-empty, so null or "" keeps the layout's own
   * text. Title and message are set even when null, which leaves those views empty.
   */
  public void bindViews(View view) {
    TextView right = (TextView) view.findViewById(R.id.dialog_right);
    right.setOnClickListener(this);
    if (!TextUtils.isEmpty(rightText)) {
      right.setText(rightText);
    }
    TextView leftView = (TextView) view.findViewById(R.id.dialog_left);
    leftView.setOnClickListener(this);
    if (!TextUtils.isEmpty(leftText)) {
      leftView.setText(leftText);
    }
    ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
    ((TextView) view.findViewById(R.id.dialog_text)).setText(message);
  }

  /**
   * Only the two buttons have this listener, so the else branch handles the left button.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.dialog_right) {
      dismissWithCode(-8);

    } else {
      dismissWithCode(-9);
    }
  }

  /**
   * The argument order is right label first, then left.
   */
  public void setButtonTexts(String rightText, String leftText) {
    this.rightText = rightText;
    this.leftText = leftText;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
