/*
 * Confirm dialog listing ModelTypeItems for a single choice. createAdapter must be called before
 * the view is created, since onCreateView hands the adapter field to the list as it stands. The
 * listener receives the current code through setValue when the view appears and after each tap,
 * and, through setDismissListener, the closing code.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.adapter.ListAdapter;
import com.nortator.base.fragment.ResultHandler;

import java.util.List;

public class SelectListDialog extends DefaultConfirmDialog implements AdapterView.OnItemClickListener {
  private SelectAdapter adapter;
  private ResultHandler<String> listener;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.dialog_select_list, container, false);
    bindViews(view);
    ListView listView = (ListView) view.findViewById(R.id.dialog_content);
    listView.setOnItemClickListener(this);
    listView.setAdapter(adapter);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Sends the starting selection so the listener holds a value even if nothing is tapped.
    if (null != listener && null != adapter)
      listener.setValue(adapter.getSelected());
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ModelTypeDialog.ModelTypeItem item = adapter.getItem(position);
    adapter.setSelected(item.getCode());
    // Every row is rebound, so the old choice is re-enabled and the new one disabled.
    adapter.notifyDataSetChanged();
    if (null != listener)
      listener.setValue(item.getCode());
  }

  public void createAdapter(List<ModelTypeDialog.ModelTypeItem> items, String selected) {
    adapter = new SelectAdapter(items, selected);
  }

  public void setListener(ResultHandler<String> listener) {
    this.listener = listener;
    // The same object receives the dismissal codes.
    setDismissListener(listener);
  }

  /**
   * Tracks the chosen code as a string; rows compare against it, not by position.
   */
  public static class SelectAdapter extends ListAdapter<ModelTypeDialog.ModelTypeItem> {
    private String selected;

    SelectAdapter(List<ModelTypeDialog.ModelTypeItem> items, String selected) {
      setItems(items);
      this.selected = selected;
    }

    public void setSelected(String selected) {
      this.selected = selected;
    }

    public String getSelected() {
      return selected;
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
      return layoutInflater.inflate(R.layout.adapter_model_select_item, viewGroup, false);
    }

    @Override
    public void bindView(View view, int position) {
      ModelTypeDialog.ModelTypeItem item = getItem(position);
      TextView textView = (TextView) view.findViewById(R.id.adapter_title);
      // The chosen row's title is disabled so the layout can style it. TextUtils.equals treats two
      // nulls as equal, so while selected is null, any item whose code is null shows as chosen.
      textView.setEnabled(!TextUtils.equals(this.selected, item.getCode()));
      textView.setText(item.getName());
    }
  }
}
