/*
 * Shows a dialog with a title, body text, an optional image and two buttons, all filled from
 * fields set before the view is created. bindViews copies the fields into the layout and wires
 * both buttons to onClick. Submit dismisses with code -8 and cancel with -7.
 */
package com.nortator.academe.achievement;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogFragment;

public class DefaultDenyDialog extends BaseDialogFragment implements View.OnClickListener {

  private String text;
  private String title;
  private String submitText;
  /**
   * Boxed so that null can mean "keep the layout's image"; bindViews treats 0 the same way.
   */
  private Integer imageRes;

  @NonNull
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_default_deny, parent, false);
    bindViews(view);
    return view;
  }

  public void bindViews(View view) {
    view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
    ((TextView) view.findViewById(R.id.dialog_text)).setText(text);
    ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
    TextView textView = (TextView) view.findViewById(R.id.dialog_submit);
    textView.setOnClickListener(this);
    // Only null keeps the layout's label; unlike the label checks in the other dialogs here, an
    // empty string does replace it.
    if (submitText != null) {
      textView.setText(submitText);
    }

    // Override default image
    if (imageRes != null && imageRes != 0) {
      ((ImageView) view.findViewById(R.id.dialog_image)).setImageResource(imageRes);
    }
  }

  public void setSubmitText(String submitText) {
    this.submitText = submitText;
  }

  /**
   * Note the order: the title comes first, then the text, which is the reverse of the field
   * assignments below.
   */
  public void setTitleAndText(String title, String text) {
    this.text = text;
    this.title = title;
  }

  public void setImageRes(Integer imageRes) {
    this.imageRes = imageRes;
  }

  /**
   * Only submit and cancel get this listener, so the else branch is the cancel button.
   */
  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.dialog_submit) {
      dismissWithCode(-8);

    } else {
      dismissWithCode(-7);
    }
  }
}
