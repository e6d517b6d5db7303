/*
 * Asks the user for a line of text. The view shows a title, a message and an input prefilled with
 * initialText, and onViewCreated opens the soft keyboard for that input. The right button passes
 * the input's current text to the ResultHandler and dismisses with -8; the left button dismisses
 * with -9 and delivers nothing. Every setter must run before the view is created, because
 * onCreateView reads the fields once.
 */
package com.nortator.academe.achievement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogFragment;
import com.nortator.base.fragment.ResultCallback;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.util.KeyboardUtils;

public class DefaultPromptDialog extends BaseDialogFragment implements View.OnClickListener {

  /**
   * Assigned in onCreateView, then read by onViewCreated and onClick, both of which run after it.
   */
  private EditText input;
  private ResultHandler<String> listener;
  private String title;
  private String message;
  private String initialText;
  private String rightText;
  private String leftText;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_default_prompt, parent, false);
    ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
    ((TextView) view.findViewById(R.id.dialog_text)).setText(message);
    input = (EditText) view.findViewById(R.id.dialog_select);
    input.setText(initialText);
    // Places the cursor after the prefilled text, e.g. "abc" puts it at 3; a null initialText
    // leaves the field empty with the cursor at 0.
    input.setSelection(input.getText().length());
    TextView right = (TextView) view.findViewById(R.id.dialog_right);
    right.setOnClickListener(this);
    if (!TextUtils.isEmpty(rightText)) {
      right.setText(rightText);
    }

    TextView leftView = (TextView) view.findViewById(R.id.dialog_left);
    leftView.setOnClickListener(this);
    // Null or empty keeps the layout's label, as for the right button above.
    if (!TextUtils.isEmpty(leftText)) {
      leftView.setText(leftText);
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Relies on onCreateView having already assigned input.
    KeyboardUtils.showKeyboard(getActivity(), input);
  }

  @Override
  public void onClick(View v) {
    if (R.id.dialog_right == v.getId()) {

      // The text is read at click time, so edits made after opening are included, and an empty
      // field delivers "".
      if (listener != null) {
        listener.setValue(input.getText().toString());
      }
      dismissWithCode(-8);

    } else {
      dismissWithCode(-9);
    }
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setInitialText(String initialText) {
    this.initialText = initialText;
  }

  public void setButtonTexts(String rightText, String leftText) {
    this.rightText = rightText;
    this.leftText = leftText;
  }

  public void setListener(ResultHandler<String> listener) {
    this.listener = listener;
    // The same handler is also registered with the base class through the ResultCallback overload.
    setListener((ResultCallback) listener);
  }
}
