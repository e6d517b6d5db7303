/*
 * Reuses the share dialog's listener and ShareOption type as a drop-down sort menu. The menu is
 * anchored to the top end and offset down by the navigation bar height. onCreateView replaces the
 * parent's layout, so initViews and the share tip are not used. Each child row of dialog_content
 * is tagged with the option at the same index, and a tap passes that option to the listener and
 * closes with -8.
 */
package com.nortator.academe.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;

import java.util.List;

/**
 * 文档排序弹框,实现下拉对话框风格
 */
public class DocSortDropDownDialog extends DefaultShareDialog {
    private List<ShareOption> items;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_doc_sort_drop_down, container, false);
        LinearLayoutCompat contentLayout = (LinearLayoutCompat) view.findViewById(R.id.dialog_content);
        // The layout's child count decides how many options are read, so items must hold at least
        // that many. Extra items are ignored; for example, 3 rows with 5 items use items 0 to 2.
        for (int i = 0; i < contentLayout.getChildCount(); i ++) {
            ShareOption option = items.get(i);
            TextView childView = (TextView) contentLayout.getChildAt(i);
            childView.setOnClickListener(this);
            childView.setTag(option);
        }
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogTranslucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside taps close the menu without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void playEnterAnimation(final View view) {
        // 不播放进入动画
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Taps on untagged views, or any tap while no listener is set, do nothing and leave the
        // menu open.
        if (v.getTag() != null && getListener() != null) {
            ShareOption option = (ShareOption) v.getTag();
            getListener().setValue(option);
            dismissWithCode(-8);
        }
    }

    // 设置需要显示的选项
    public void setItems(List<ShareOption> items) {
        this.items = items;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.DialogAnim_Center;
    }

    @Override
    public int getDialogY() {
        return getResources().getDimensionPixelOffset(R.dimen.navigation_bar_height);
    }

    @Override
    public int getDialogGravity() {
        return Gravity.TOP | GravityCompat.END;
    }

    @Override
    public int getDialogWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }
}
