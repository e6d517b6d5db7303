/*
 * Lets the user page through punch-card items in a full-height pager with a page indicator, then
 * submit the current item. setItems builds the adapter and setCallback sets the result handler;
 * the adapter must exist before the view is created, and the callback before submit. On submit the
 * indicator and button are hidden, the current item prepares its bitmap, the bitmap goes to the
 * callback, and the item's tag value is stored on the submit button. 300 ms later, run() dismisses
 * the dialog with that value.
 */
package com.nortator.academe.dialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kf5.sdk.im.keyboard.widgets.EmoticonsIndicatorView;
import com.nortator.academe.R;
import com.nortator.base.adapter.PagerListAdapter;
import com.nortator.base.fragment.BaseDialogLarge;
import com.nortator.base.fragment.ResultHandler;

import java.util.List;

/**
 * 默认打卡对话框
 */
public class DefaultPunchCardDialog extends BaseDialogLarge implements ViewPager.OnPageChangeListener,
        View.OnClickListener, Runnable {
    private EmoticonsIndicatorView indicator;
    private ViewPager pager;
    private PunchCardAdapter adapter;
    private ImageView submitButton;
    private ResultHandler<Bitmap> callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_punch_card, container, false);
        // The root view, and each page view through the adapter, route clicks here, but onClick
        // acts only on the submit button.
        view.setOnClickListener(this);
        indicator = (EmoticonsIndicatorView) view.findViewById(R.id.dialog_select);
        // The adapter comes from setItems, which must run before the view is created.
        indicator.updateIndicatorCount(adapter.getCount());
        pager = (ViewPager) view.findViewById(R.id.dialog_content);
        pager.addOnPageChangeListener(this);
        pager.setAdapter(adapter);
        // Called directly so the indicator starts on page 0 to match the pager's first page.
        onPageSelected(0);
        submitButton = (ImageView) view.findViewById(R.id.dialog_submit);
        submitButton.setOnClickListener(this);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogPunch);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // 提交打卡信息
        if (R.id.dialog_submit == v.getId()) {
            indicator.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            submitCurrent();
        }
    }

    @Override
    public void run() {
        // A null tag means no submit has happened yet, and the dialog stays open.
        Integer code = (Integer) submitButton.getTag();
        if (code != null) {
            dismissWithCode(code.intValue());
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        indicator.playTo(position);
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setCallback(ResultHandler<Bitmap> callback) {
        // The same object receives the dismissal codes.
        setDismissListener(callback);
        this.callback = callback;
    }

    // 设置需要显示的打卡项目
    public void setItems(List<PunchCardItem> items) {
        this.adapter = new PunchCardAdapter();
        this.adapter.setItems(items);
    }

    // 将当前的选中项回调
    private void submitCurrent() {
        PunchCardItem item = adapter.getItem(pager.getCurrentItem());
        // prepare runs before getBitmap, so the item can produce its bitmap first.
        item.prepare();
        callback.setValue(item.getBitmap());
        // The tag value becomes the dismissal code that run reads back.
        submitButton.setTag(item.getTagValue());
        // Posting through the pager runs the dismissal on the UI thread 300 ms later, instead of
        // closing inside the same click.
        pager.postDelayed(this, 300L);
    }

    private class PunchCardAdapter extends PagerListAdapter<PunchCardItem> {
        @Override
        public View createView(LayoutInflater inflater, ViewGroup container, int position) {
            PunchCardItem item = getItem(position);
            View view = item.createView(inflater, container);
            // Page taps go to the dialog's onClick, which acts only on dialog_submit.
            view.setOnClickListener(DefaultPunchCardDialog.this);
            return view;
        }
    }

    /**
     * Contract for one page: createView builds the page, prepare runs before getBitmap on submit,
     * and getTagValue gives the code the dialog closes with.
     */
    public interface PunchCardItem {
        Bitmap getBitmap();
        View createView(LayoutInflater inflater, ViewGroup container);
        void prepare();
        int getTagValue();
    }
}
