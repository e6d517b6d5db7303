/*
 * Bottom sheet style list for choosing one model type, shown with a title and a cancel button.
 * setData must run before the view is created, because onCreateView passes the adapter it builds
 * to the ListView and shows the title it stores. Tapping a row hands the chosen ModelType to the
 * callback with code -8 and then closes the dialog, and cancel just closes it. Rows are drawn by
 * the nested adapter, which shows each type's name with a "+ " in front.
 */
package com.nortator.academe.achievement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.adapter.ItemClickListener;
import com.nortator.base.adapter.ListAdapter;
import com.nortator.base.fragment.BaseDialogFragment;

import java.util.List;

public class ModelTypeDialog extends BaseDialogFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String title;
    /**
     * Built by setData; it is null until then, so the list would be empty.
     */
    private ModelTypeAdapter listAdapter;
    private ItemClickListener<ModelType> callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_model_types, container, false);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(R.id.dialog_content);
        listView.setOnItemClickListener(this);
        listView.setAdapter(listAdapter);
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog closes after a tap even when no callback is set, so the choice is then simply
        // lost.
        if (callback != null) {
            callback.onItemClick(-8, listAdapter.getItem(position));
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
    }

    public void setCallback(ItemClickListener<ModelType> callback) {
        this.callback = callback;
    }

    /**
     * Replaces the adapter with a new one, so it must be called before the view is created to have
     * an effect on the list.
     */
    public void setData(List<ModelType> items, String title) {
        listAdapter = new ModelTypeAdapter(items);
        this.title = title;
    }

    /**
     * Plain holder for a type's display name and its code; the list only shows the name.
     */
    public static class ModelType {
        private String name;
        private String code;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }

    private static class ModelTypeAdapter extends ListAdapter<ModelType> {
        ModelTypeAdapter(List<ModelType> items) {
            setItems(items);
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup parent) {
            View view = inflater.inflate(R.layout.adapter_model_type_item, parent, false);
            // Stores the holder on the row so bindView can reach the title view without searching
            // the layout again.
            ItemHolder holder = new ItemHolder(view);
            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, int position) {
            // Relies on the row having come from createView, since only those rows carry an
            // ItemHolder tag.
            ItemHolder holder = (ItemHolder) view.getTag();
            ModelType item = getItem(position);
            // For example, a type named "Report" is shown as "+ Report".
            holder.titleView.setText(String.format("+ %s", item.getName()));
        }
    }

    private static class ItemHolder {
        TextView titleView;

        ItemHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.adapter_title);
        }
    }
}
