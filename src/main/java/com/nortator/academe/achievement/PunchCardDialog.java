/*
 * Shows a full-screen pager of PunchCardItem cards with one page indicator per card. setItems must
 * run before the view is created; onCreateView then builds the indicators and the pager from the
 * adapter and marks page 0. Tapping submit hides the indicators and the button, lets the current
 * card punch itself, sends its bitmap to the ResultHandler and stores the card's id on the button.
 * 300 ms later, run() dismisses the dialog with that id as the result code.
 */
package com.nortator.academe.achievement;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nortator.academe.R;
import com.nortator.base.adapter.PagerListAdapter;
import com.nortator.base.fragment.FullScreenDialogFragment;
import com.nortator.base.fragment.ResultHandler;

import java.util.List;

public class PunchCardDialog extends FullScreenDialogFragment implements ViewPager.OnPageChangeListener,
    View.OnClickListener, Runnable {

  private LinearLayout indicators;
  private ViewPager pager;
  private ImageView submitButton;
  private PunchCardPagerAdapter adapter;
  private ResultHandler<Bitmap> callback;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_punch_card, parent, false);
    view.setOnClickListener(this);
    // Restored by the system, the dialog has no cards (setItems cannot run again), so it closes.
    if (adapter == null) {
      dismissAllowingStateLoss();
      return null;
    }
    indicators = (LinearLayout) view.findViewById(R.id.dialog_select);
    // One indicator per card, in page order, so child i stands for page i.
    for (int i = 0; i < adapter.getCount(); i++) {
      View indicator = inflater.inflate(R.layout.dialog_punch_card_item, indicators, false);
      indicators.addView(indicator);
    }

    pager = (ViewPager) view.findViewById(R.id.dialog_content);
    pager.addOnPageChangeListener(this);
    pager.setAdapter(adapter);
    // The page-change listener fires only on changes, so the first page is marked by hand.
    onPageSelected(0);

    submitButton = (ImageView) view.findViewById(R.id.dialog_submit);
    submitButton.setOnClickListener(this);
    return view;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(), R.style.DialogPunch);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    return dialog;
  }

  @Override
  public void onClick(View v) {
    // The root view and each card view also use this listener, but only the submit id triggers
    // anything.
    if (R.id.dialog_submit == v.getId()) {
      indicators.setVisibility(View.GONE);
      submitButton.setVisibility(View.GONE);
      submitPunch();
    }
  }

  @Override
  public void run() {
    // The tag is set by submitPunch; if it is null, run does nothing.
    Integer id = (Integer) submitButton.getTag();
    if (id == null) {
      return;
    }
    // The card's own id becomes the dismiss code, so callers tell cards apart by that code.
    dismissWithCode(id);
  }

  @Override
  public void onPageScrolled(int position, float offset, int offsetPixels) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  @Override
  public void onPageSelected(int position) {
    // Exactly one indicator is selected at a time, e.g. with 3 cards and position 1, only the
    // middle one.
    for (int i = 0; i < indicators.getChildCount(); i++) {
      indicators.getChildAt(i).setSelected(i == position);
    }
  }

  @Override
  public int getHeight() {
    // Makes the window fill the full height.
    return WindowManager.LayoutParams.MATCH_PARENT;
  }

  /**
   * Registered with the base class and also kept with its type for submitPunch.
   */
  public void setCallback(ResultHandler<Bitmap> callback) {
    setListener(callback);
    this.callback = callback;
  }

  /**
   * Wraps the list in a new pager adapter; without this call the view is never built and the
   * dialog closes itself.
   */
  public void setItems(List<PunchCardItem> items) {
    adapter = new PunchCardPagerAdapter();
    adapter.setItems(items);
  }

  private void submitPunch() {
    // The page on screen decides which card is punched.
    PunchCardItem item = adapter.getItem(pager.getCurrentItem());
    item.punch();
    this.callback.setValue(item.getBitmap());
    submitButton.setTag(item.getId());
    // Posted on the pager so that dismissal comes 300 ms after the punch; the Runnable is this
    // dialog's own run().
    pager.postDelayed(this, 300);
  }

  private class PunchCardPagerAdapter extends PagerListAdapter<PunchCardItem> {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, int position) {
      // Each card builds its own page view; its clicks go to the dialog, which ignores them.
      View view = getItem(position).createView(inflater, container);
      view.setOnClickListener(PunchCardDialog.this);
      return view;
    }
  }

  public interface PunchCardItem {

    View createView(LayoutInflater inflater, ViewGroup container);

    void punch();

    Bitmap getBitmap();

    int getId();
  }
}
