/*
 * Shows a titled list of ModelTypeItem names to pick from and closes after any tap. setContent
 * must run before the view is created, since onCreateView hands the adapter and title to the
 * views. Picking a row sends code -8 and the item to the listener, if one is set; the cancel
 * button only closes. Rows reuse views through a holder kept in each view's tag.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.adapter.ListAdapter;
import com.nortator.base.adapter.ItemClickListener;
import com.nortator.base.fragment.BaseDialog;

import java.util.List;

public class ModelTypeDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String title;
    private ModelTypeAdapter adapter;
    private ItemClickListener<ModelTypeItem> listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_model_types, container, false);

        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);

        ListView listView = (ListView) view.findViewById(R.id.dialog_content);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText(title);

        return view;
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        if (listener != null) {
            // With no listener set the pick is dropped, but the dialog still closes.
            listener.onItemClick(-8, adapter.getItem(position));
        }

        dismissAllowingStateLoss();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        dismissAllowingStateLoss();
    }

    public void setListener(ItemClickListener<ModelTypeItem> listener) {
        this.listener = listener;
    }

    public void setContent(List<ModelTypeItem> content, String title) {
        // A new adapter is made on each call, so calling again after the view exists does not
        // change the list already shown.
        adapter = new ModelTypeAdapter(content);
        this.title = title;
    }

    /**
     * Caches the row's title view so bindView skips findViewById on reused rows.
     */
    private static class TitleHolder {
        TextView title;

        TitleHolder(View view) {
            title = (TextView) view.findViewById(R.id.adapter_title);
        }
    }

    private static class ModelTypeAdapter extends ListAdapter<ModelTypeItem> {
        ModelTypeAdapter(List<ModelTypeItem> data) {
            setItems(data);
        }

        @Override
        public View createView(LayoutInflater inflater, ViewGroup viewgroup) {
            View view = inflater.inflate(R.layout.adapter_model_type_item, viewgroup, false);
            // The holder stored in the tag is what bindView reads back, so every row view made
            // here must carry it.
            view.setTag(new TitleHolder(view));
            return view;
        }

        @Override
        public void bindView(View v, int position) {
            TitleHolder holder = (TitleHolder) v.getTag();
            ModelTypeItem item = getItem(position);
            // Prefixes each name with a plus sign, e.g. name Survey shows as "+ Survey"; a null
            // name shows "+ null".
            holder.title.setText(String.format("+ %s", item.getName()));
        }
    }

    /**
     * Plain name and code pair; this dialog shows only the name and hands the whole item back on a
     * pick.
     */
    public static class ModelTypeItem {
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
}
