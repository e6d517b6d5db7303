/*
 * A translucent drop-down that shows ColumnItem labels in a three-column grid. setItems builds the
 * adapter with this dialog as the click target, and setCallback registers one handler for both the
 * chosen value and the dismissal; both must come before view creation. Tapping an unselected label
 * passes its item to the callback and closes with -8. Tapping an already selected label does
 * nothing. Tapping the root view closes with -9.
 */
package com.nortator.academe.dialog;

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

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogLarge;
import com.nortator.base.fragment.ResultHandler;

import java.util.ArrayList;
import java.util.List;

public class ColumnDropDownDialog extends BaseDialogLarge implements View.OnClickListener {

    private ResultHandler<ColumnItem> callback;
    /**
     * Null until setItems runs. If the view is created first, the grid gets no adapter and shows
     * nothing.
     */
    private ColumnItemAdapter adapter;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTranslucent);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside the window closes it as well.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_column_drop_down, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_center);
        // Three columns, so seven items lay out in rows of 3, 3 and 1.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(adapter);

        // Clicks on the root view itself, outside the label cells that take their own clicks,
        // dismiss with -9.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(View view) {
                        VdsAgent.onClick(this, view);
                        dismissWithCode(-9);
                    }
                }
        );
        return view;
    }

    public void setCallback(ResultHandler<ColumnItem> callback) {
        this.callback = callback;
        // The same object receives the dismissal codes.
        setDismissListener(callback);
    }

    public void setItems(List<ColumnItem> items) {
        adapter = new ColumnItemAdapter(items, this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only title views carry a ColumnItem tag, so taps from any other view yield null and are
        // ignored.
        ColumnItem item = (ColumnItem) view.getTag();

        // Picking the item that is already selected sends nothing and leaves the dialog open.
        if (item != null && !item.isSelected()) {
            if (callback != null) {
                // The handler receives the item before the -8 dismissal code is issued.
                callback.setValue(item);
            }
            dismissWithCode(-8);
        }
    }

    private static class ColumnItemAdapter extends RecyclerView.Adapter<ColumnItemHolder> {

        private List<ColumnItem> items = new ArrayList<>();
        private View.OnClickListener clickListener;

        ColumnItemAdapter(List<ColumnItem> list, View.OnClickListener listener) {
            // Items are copied into the adapter's own list, so later changes to the caller's list
            // are not seen.
            items.addAll(list);
            clickListener = listener;
        }

        @Override
        public ColumnItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.adapter_column_drop_down, parent, false);
            return new ColumnItemHolder(view, clickListener);
        }

        @SuppressWarnings("all")
        @Override
        public void onBindViewHolder(ColumnItemHolder holder, int position) {
            ColumnItem item = items.get(position);
            holder.titleView.setText(item.getLabel());
            // The selected state drives the label's look, and onClick checks the same state to
            // ignore a repeat pick.
            holder.titleView.setSelected(item.isSelected());
            // The tag goes on the title view, matching the view the holder gives the click
            // listener.
            holder.titleView.setTag(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public static class ColumnItem {

        private String label;
        private String value;
        /**
         * isSelected is true only when status is 1. The default 0, or any other value, counts as
         * not selected.
         */
        private int status = 0;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isSelected() {
            return status == 1;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            // An exact class match is required, so a subclass instance never equals a plain
            // ColumnItem.
            if (o != null && this.getClass() == o.getClass()) {
                equals = TextUtils.equals(value, ((ColumnItem) o).getValue());
            }
            return equals;
        }
    }

    public static class ColumnItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        ColumnItemHolder(View view, View.OnClickListener listener) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.adapter_title);
            titleView.setOnClickListener(listener);
        }
    }
}
