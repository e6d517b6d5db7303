/*
 * Shows a small drop-down list of sort options anchored to the top end of the screen, just below
 * the navigation bar height. The caller must pass the options through setItems before the view is
 * created, because onCreateView pairs each option with one row of the layout by index. Tapping a
 * row hands its option to the share callback inherited from ShareDialog and closes the dialog with
 * code -8.
 */
package com.nortator.academe.achievement;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.nortator.academe.R;

import java.util.List;

public class DocSortDialog extends ShareDialog {
    /**
     * Options matched by index to the layout rows; must hold at least as many entries as the
     * layout has rows, or items.get(i) throws.
     */
    private List<ShareDialog.ShareContent> items;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_doc_sort_drop_down, container, false);
        LinearLayoutCompat content = (LinearLayoutCompat) view.findViewById(R.id.dialog_content);

        // The loop is driven by the layout's row count, not the list size, so extra options beyond
        // the rows are ignored.
        for (int i = 0; i < content.getChildCount(); i++) {
            ShareDialog.ShareContent shareItem = items.get(i);
            TextView textView = (TextView) content.getChildAt(i);
            textView.setOnClickListener(this);
            // The tag carries the option to onClick, so no index lookup is needed when a row is
            // tapped.
            textView.setTag(shareItem);
        }

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTranslucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    /**
     * Left empty, so this method adds no entrance animation; getAnimationStyle supplies the window
     * animation.
     */
    @Override
    public void animateIn(View mainView) {

    }

    @Override
    public void onClick(View v) {
        // With no callback set, a tap does nothing and the dialog stays open.
        if (v.getTag() != null && getShareCallback() != null) {
            ShareDialog.ShareContent shareItem = (ShareDialog.ShareContent) v.getTag();
            getShareCallback().setValue(shareItem);
            dismissWithCode(-8);
        }
    }

    public void setItems(List<ShareDialog.ShareContent> items) {
        this.items = items;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.DialogAnim_Center;
    }

    @Override
    public int getY() {
        // Offsets the window down by the navigation bar height so the list opens just below the
        // bar.
        return getResources().getDimensionPixelOffset(R.dimen.navigation_bar_height);
    }

    @Override
    public int getGravity() {
        return Gravity.TOP | Gravity.END;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
