/*
 * Presents ShareOption choices in a horizontal list that starts with a fixed text cell, and lets
 * the user change the selection without closing the dialog. setItems loads the adapter and makes
 * this dialog the click target; it must run before onCreateView, which attaches the list and then
 * calls the inherited initViews. A tap on an option reports it to the listener with -9 and moves
 * the selection key. Moving the key rebinds every cell, so the chosen cell's icon becomes the
 * disabled one. Taps on untagged views go to the superclass.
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

public class AuthorizeShareExpireDialog extends DefaultShareDialog {

    private ExpireItemAdapter adapter;

    public AuthorizeShareExpireDialog() {
        super();
        this.adapter = new ExpireItemAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_authorize_share_expire, container, false);
        setupList(view);
        initViews(view);
        return view;
    }

    public void setupList(View view) {
        RecyclerView list = (RecyclerView) view.findViewById(R.id.dialog_content);
        // Horizontal and not reversed, so cells run left to right with the text header first.
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    public void setItems(List<ShareOption> items, String selectedKey) {
        adapter.setItems(items, selectedKey);
        adapter.setClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        ShareOption tag = (ShareOption) view.getTag();

        // Item cells carry a ShareOption tag; any untagged view goes to the parent's click handling.
        if (tag == null) {
            super.onClick(view);

        } else {
            if (getListener() != null) {
                // The option is reported with -9, and the dialog is not dismissed here.
                getListener().handleResult(-9, tag);
            }
            // Changing the key triggers a full rebind, which re-enables the previous choice's icon
            // and disables the new one.
            adapter.setSelectedKey(tag.getContent());
        }
    }

    private static class ExpireItemAdapter extends RecyclerView.Adapter<ExpireItemHolder> {

        private String selectedKey;
        private View.OnClickListener clickListener;
        private List<ShareOption> items = new ArrayList<ShareOption>();

        ExpireItemAdapter() {
            super();
        }

        void setClickListener(View.OnClickListener listener) {
            clickListener = listener;
        }

        void setItems(List<ShareOption> items, String selectedKey) {
            // Appends to any items already held.
            this.items.addAll(items);
            this.selectedKey = selectedKey;
        }

        void setSelectedKey(String selectedKey) {
            this.selectedKey = selectedKey;
            notifyDataSetChanged();
        }

    // Create new views (invoked by the layout manager)
        @Override
        public ExpireItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The view type is itself a layout resource id (see getItemViewType), so it is
            // inflated directly.
            View view = inflater.inflate(viewType, parent, false);
            return new ExpireItemHolder(view, clickListener);
        }

    // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ExpireItemHolder holder, int position) {
            // Position 0 is the text header and binds no data. Option i sits at position i+1, so
            // position 3 shows items.get(2).
            if (position > 0) {
                ShareOption share = items.get(position - 1);
                holder.iconView.setEnabled(selectedKey == null || !selectedKey.equals(share.getContent()));
                holder.titleView.setText(share.getTitle());
                holder.itemView.setTag(share);
            }
        }

    // Return the size of dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The extra cell is the header, so an empty item list still shows one cell.
            return items.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Using layout ids as view types lets onCreateViewHolder inflate without a lookup
            // table.
            return position == 0 ? R.layout.adapter_authorize_share_text
                    : R.layout.adapter_authorize_share_expire;
        }
    }

    static class ExpireItemHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        ExpireItemHolder(View itemView, View.OnClickListener listener) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.adapter_image);
            titleView = (TextView) itemView.findViewById(R.id.adapter_title);
            // A click listener is attached only when the layout contains adapter_image, so a cell
            // without that view is not clickable through this holder.
            if (iconView != null) {
                itemView.setOnClickListener(listener);
            }
        }
    }
}
