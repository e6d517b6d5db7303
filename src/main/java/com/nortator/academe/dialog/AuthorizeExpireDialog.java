/*
 * Shows a titled vertical list of ShareOption rows in a dialog and reports which row the user
 * taps. Callers fill the list through setItems before the view is built, and that call also fixes
 * how many rows tall the list is, capped at maxCount. Each row carries its ShareOption as a tag
 * and sends taps to this dialog's onClick, which passes the tagged option to the listener. The
 * cancel view has no tag and ends the dialog with its own code. The row whose content matches the
 * selected key has its icon disabled.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;

import java.util.ArrayList;
import java.util.List;

public class AuthorizeExpireDialog extends DefaultShareDialog {

    /**
     * Number of rows the list is sized for. It is set by setItems and read only in onCreateView,
     * so setItems must run before the view is created for the height to reflect it.
     */
    private int itemCount;
    private SelectItemAdapter adapter;

    public AuthorizeExpireDialog() {
        super();
        // Built in the constructor so setItems can be called before any view exists.
        adapter = new SelectItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_authorize_expire, container, false);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getShareTip());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.dialog_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        ViewGroup.LayoutParams attrs = recyclerView.getLayoutParams();
        // The height is the row height times itemCount, so 8 items with maxCount 5 give a list 5
        // rows tall that scrolls the rest. An itemCount of 0 gives zero height. The params object
        // is edited in place before the view is laid out.
        attrs.height = itemCount * getResources().getDimensionPixelOffset(R.dimen.dialog_select_item_height);

        return view;
    }

    public void setItems(List<ShareOption> items, String selectedKey, int maxCount) {
        adapter.setItems(items, selectedKey);
        adapter.setClickListener(this);

        // A null list and a list longer than maxCount both fall back to maxCount, so a null list
        // still reserves maxCount rows of space.
        if (items != null && items.size() <= maxCount) {
            itemCount = items.size();
        } else {
            itemCount = maxCount;
        }
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        ShareOption item = (ShareOption) view.getTag();
        // Only list rows carry a ShareOption tag, so an untagged view here is the cancel button.
        if (item == null) {
            dismissWithCode(-9);

        } else if (getListener() != null) {
            // The option reaches the listener before the dialog closes with -8. With no listener,
            // a row tap does nothing and the dialog stays open.
            getListener().setValue(item);
            dismissWithCode(-8);
        }
    }

    private static class SelectItemAdapter extends RecyclerView.Adapter {

        private String selectedKey;
        private View.OnClickListener clickListener;
        private List<ShareOption> items = new ArrayList<ShareOption>();

        SelectItemAdapter() {
            super();
        }

        void setClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        /**
         * Items are appended to any already held rather than replacing them, and a null list is
         * ignored.
         */
        void setItems(List<ShareOption> items, String selectedKey) {
            if (items != null) {
                this.items.addAll(items);
            }
            this.selectedKey = selectedKey;
        }

    // Create new views (invoked by the layout manager)
        @Override
        public SelectItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.adapter_select_item_right, parent, false);
            return new SelectItemHolder(view, clickListener);
        }

    // Replace the contents of a view (invoked by the layout manager)
        @SuppressWarnings("all")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SelectItemHolder item = (SelectItemHolder) holder;
            ShareOption share = items.get(position);
            item.titleView.setText(share.getTitle());
            // Only the row whose content equals selectedKey gets a disabled icon. A null key
            // leaves every icon enabled.
            item.iconView.setEnabled(selectedKey == null || !selectedKey.equals(share.getContent()));
            // onClick reads this tag to tell a row tap apart from the cancel button.
            item.itemView.setTag(share);
        }

    // Return the size of dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public static class SelectItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        public SelectItemHolder(View view, View.OnClickListener listener) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.adapter_title);
            iconView = (ImageView) view.findViewById(R.id.adapter_image);

            // The whole row is clickable, and it passes its own tagged view to the listener.
            view.setOnClickListener(listener);
        }
    }

}
