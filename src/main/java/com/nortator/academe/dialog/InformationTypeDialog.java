/*
 * ModelTypeDialog variant that shows ModelTypeItem rows, each with its name and value, in a list
 * anchored to the bottom of a full-height window. setItems hands the rows to the adapter and the
 * activated code to the inherited setSelected. The cancel view uses the inherited click handling,
 * and the title comes from getDialogTitle.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.adapter.BaseListAdapter;

import java.util.List;

public class InformationTypeDialog extends ModelTypeDialog {
    private TypeAdapter adapter = new TypeAdapter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_information_types, container, false);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(R.id.dialog_content);
        // getAdapter returns the adapter field that setItems fills, so the list shows those rows.
        listView.setAdapter(getAdapter());
        TextView textView = (TextView) view.findViewById(R.id.dialog_title);
        textView.setText(getDialogTitle());
        return view;
    }

    @Override
    public void setItems(List<ModelTypeItem> items, String activated) {
        adapter.setItems(items);
        setSelected(activated);
    }

    /**
     * Caches a row's two text views, found by the tags type_name and type_description rather than
     * by id, so the row layout must tag them.
     */
    private static class ItemViewHolder {
        TextView nameView, descView;

        ItemViewHolder(View view) {
            nameView = (TextView) view.findViewWithTag("type_name");
            descView = (TextView) view.findViewWithTag("type_description");
        }
    }

    private static class TypeAdapter extends BaseListAdapter<ModelTypeItem> {

        @Override
        public View onCreateItemView(LayoutInflater inflater, ViewGroup container) {
            View view = inflater.inflate(R.layout.adapter_information_types, container, false);
            // The holder rides in the row's tag, so onBindView reads it back instead of searching
            // the views again.
            view.setTag(new ItemViewHolder(view));
            return view;
        }

        @Override
        public void onBindView(View view, int position) {
            ItemViewHolder holder = (ItemViewHolder) view.getTag();
            ModelTypeItem item = getItem(position);
            holder.nameView.setText(item.getName());
            holder.descView.setText(item.getValue());
        }
    }

    @Override
    public BaseListAdapter<ModelTypeItem> getAdapter() {
        return adapter;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public int getWindowHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }
}
