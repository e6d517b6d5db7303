/*
 * Lists MenuItem options in a RecyclerView, each drawn as either an image or a text view. An
 * item's getLayoutId is its view type and is inflated directly, while getType supplies the image
 * resource or the text colour. Each bound view carries its item as a tag, and the adapter, as the
 * shared click listener, passes clicked items to the ItemBinder.
 */
package com.nortator.academe.activity.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.adapter.ItemBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表，支持图片和文字两种样式
 */
public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * Holds the display order; the contains and indexOf tests rely on MenuItem.equals.
     */
    private List<MenuItem> items = new ArrayList<>();
    private ItemBinder<MenuItem> listener;

    @Override
    public void onClick(View v) {
        // The tag is set in onBindViewHolder; an untagged view or a missing listener makes the
        // click do nothing.
        MenuItem data = (MenuItem) v.getTag();
        if (data != null && listener != null) {
            listener.onItemBound(v, data);
        }
    }

    public void setListener(ItemBinder<MenuItem> listener) {
        this.listener = listener;
    }

    /**
     * An equal item already present is ignored without notifying; index must lie in 0..size or add
     * throws IndexOutOfBoundsException.
     */
    public void insertItem(MenuItem item, int index) {
        if (!items.contains(item)) {
            items.add(index, item);
            notifyItemInserted(index);
        }
    }

    /**
     * An equal item is replaced in place: with list [A, B] and B' equal to B, index 1 is replaced
     * and change 1 is notified. Otherwise the item is appended at the end and that last position
     * is notified.
     */
    public void addOrUpdateItem(MenuItem item) {
        if (items.contains(item)) {
            int index = items.indexOf(item);
            items.remove(index);
            items.add(index, item);
            notifyItemChanged(index);
        } else {
            items.add(item);
            notifyItemInserted(items.size() - 1);
        }
    }

    public void clearItems() {
        // An empty list skips the full-refresh notify.
        if (!items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is itself a layout id, and the root of each option layout must be an
        // ImageView or TextView for these casts.
        if (R.layout.adapter_option_image_view == viewType) {
            ImageView ivView = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);
            ivView.setOnClickListener(this);
            return new ImageOptionHolder(ivView);
        } else if (R.layout.adapter_option_text_view == viewType) {
            TextView tvView = (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(viewType, parent, false);
            tvView.setOnClickListener(this);
            return new TextOptionHolder(tvView);
        }
        // Any other layout id used as a view type is rejected here.
        throw new IllegalArgumentException("foundation view option type is unknown");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuItem item = items.get(position);
        if (holder instanceof ImageOptionHolder) {
            ImageOptionHolder view = (ImageOptionHolder) holder;
            view.imageView.setImageResource(item.getType());
            view.imageView.setTag(item);
        }
        if (holder instanceof TextOptionHolder) {
            TextOptionHolder view = (TextOptionHolder) holder;
            view.textView.setText(item.getText());
            // Text items pass getType straight to setTextColor, so it must be a colour value, not
            // a colour resource id.
            view.textView.setTextColor(item.getType());
            view.textView.setTag(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayoutId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ImageOptionHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public ImageOptionHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }

    public static class TextOptionHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public TextOptionHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
        }
    }
}
