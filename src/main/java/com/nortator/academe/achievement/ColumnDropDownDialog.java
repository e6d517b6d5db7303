/*
 * Shows a list of DropDownItem choices as a three-column grid in a translucent, untitled dialog
 * and reports the item the user picks. The caller must call setItems before the view is built,
 * because onCreateView hands the adapter made there to the RecyclerView. The caller also calls
 * setListener to receive the choice. Each cell's title carries its item as a view tag and uses the
 * dialog as its click listener. onClick reads the tag back, passes the item to the ResultHandler
 * and dismisses with code -8, while a tap on the background dismisses with -9.
 */
package com.nortator.academe.achievement;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.FullScreenDialogFragment;
import com.nortator.base.fragment.ResultCallback;
import com.nortator.base.fragment.ResultHandler;

import java.util.ArrayList;
import java.util.List;

public class ColumnDropDownDialog extends FullScreenDialogFragment implements View.OnClickListener {

  /**
   * Created by setItems and null until then; onCreateView attaches whatever is here at that
   * moment.
   */
  private DropDownAdapter adapter;

  /**
   * Kept with its type so onClick can call setValue with a DropDownItem; the same object is also
   * registered with the base class as a ResultCallback.
   */
  private ResultHandler<DropDownItem> listener;

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getActivity(), R.style.DialogTranslucent);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // Touching outside the window closes the dialog.
    dialog.setCanceledOnTouchOutside(true);
    return dialog;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_column_drop_down, parent, false);
    RecyclerView center = (RecyclerView) view.findViewById(R.id.dialog_center);
    // Three cells per row, e.g. seven items fill two full rows and one cell of a third.
    center.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    center.setAdapter(adapter);

    // Taps that reach the root layout rather than a cell title close the dialog with code -9 and
    // deliver no item.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismissWithCode(-9);
      }
    });
    return view;
  }

  /**
   * Stores the handler twice: typed here for onClick, and through the base class setter, which the
   * ResultCallback cast selects instead of this overload.
   */
  public void setListener(ResultHandler<DropDownItem> listener) {
    this.listener = listener;
    setListener((ResultCallback) listener);
  }

  /**
   * Copies the list into a new adapter. It must run before onCreateView; a later call replaces the
   * field but not the adapter of a grid already on screen.
   */
  public void setItems(List<DropDownItem> items) {
    adapter = new DropDownAdapter(items, this);
  }

  @Override
  public void onClick(View v) {
    // Only cell titles carry a tag (set in bindItem), so a click from any other view is ignored.
    Object obj = v.getTag();
    if (obj == null) {
      return;
    }

    DropDownItem item = (DropDownItem) obj;
    // Picking the item already marked selected does nothing and leaves the dialog open.
    if (item.isSelected()) {
      return;
    }

    // With no handler the dialog still closes with -8; it just delivers no value.
    if (listener != null) {
      listener.setValue(item);
    }
    dismissWithCode(-8);
  }

  /**
   * One grid choice: title is what the cell shows, key identifies it, and state 1 marks it as the
   * current selection.
   */
  public static class DropDownItem {
    private int state = 0;
    private String title;
    private String key;

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getKey() {
      return key;
    }

    public void setKey(String key) {
      this.key = key;
    }

    public void setState(int state) {
      this.state = state;
    }

    /**
     * Only state 1 counts as selected; the default 0 and any other value do not.
     */
    public boolean isSelected() {
      return state == 1;
    }

    /**
     * Two items are equal when their keys match under TextUtils.equals, so two null keys are equal
     * and titles play no part.
     */
    @Override
    public boolean equals(Object obj) {
      if (obj == null || getClass() != obj.getClass()) return false;
      DropDownItem another = (DropDownItem) obj;
      return TextUtils.equals(key, another.getKey());
    }
  }


  //////////////////////// Adapter ////////////////////////////////
  private static class DropDownAdapter extends RecyclerView.Adapter {

    /**
     * The adapter holds its own copy, so later changes to the caller's list do not reach the grid.
     */
    private List<DropDownItem> items = new ArrayList<>();
    private View.OnClickListener clickListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItem((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemViewHolder(parent, viewType);
    }

    DropDownAdapter(List<DropDownItem> items, View.OnClickListener clickListener) {
      this.items.addAll(items);
      this.clickListener = clickListener;
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      View view = inflater.inflate(R.layout.adapter_column_drop_down, parent, false);
      return new ItemViewHolder(view, clickListener);

    }

    /**
     * Tagging the title with its item lets the dialog's onClick recover which cell was tapped;
     * setSelected puts the current choice in the view's selected state.
     */
    public void bindItem(ItemViewHolder holder, int position) {
      DropDownItem item = items.get(position);
      holder.title.setText(item.getTitle());
      holder.title.setSelected(item.isSelected());
      holder.title.setTag(item);
    }

    @Override
    public int getItemCount() {
      return items.size();
    }
  }

  public static class ItemViewHolder extends RecyclerView.ViewHolder {

    TextView title;

    ItemViewHolder(View itemView, View.OnClickListener listener) {
      super(itemView);
      this.title = (TextView) itemView.findViewById(R.id.adapter_title);
      // Only the title gets the listener, which is the dialog itself.
      title.setOnClickListener(listener);
    }
  }
}
