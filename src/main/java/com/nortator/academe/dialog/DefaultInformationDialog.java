/*
 * Information dialog whose title, content, text and right-button label are stored by setters and
 * copied into the layout only when onCreateView runs, so they must be set before the dialog is
 * shown. The right button is its one click target and closes it with code -8 through
 * dismissWithCode.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;

public class DefaultInformationDialog extends BaseDialog implements View.OnClickListener {

  private String title, content, text, rightText;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_default_information, container, false);
    TextView right = (TextView) view.findViewById(R.id.dialog_right);
    right.setOnClickListener(this);
    // An empty or null label keeps whatever text the layout gives the button.
    if (!TextUtils.isEmpty(rightText))
      right.setText(rightText);

    TextView title = (TextView) view.findViewById(R.id.dialog_title);
    title.setText(this.title);

    TextView content = (TextView) view.findViewById(R.id.dialog_content);
    content.setText(this.content);

    TextView text = (TextView) view.findViewById(R.id.dialog_text);
    text.setText(this.text);
    return view;
  }

  @Override
  public void onClick(View v) {
    // Only the right button registers this listener, so every click here comes from that button.
    dismissWithCode(-8);
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setContent(String content) {
    this.content = content;
  }

  public void setRightText(String right) {
    this.rightText = right;
  }

  public void setTitle(String title) {
    this.title = title;
  }
}
