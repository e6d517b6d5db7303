/*
 * Shows a feedback form whose content box decides whether the submit button is visible, and files
 * the text as a ticket through a TicketFeedBackPresenter built by a loader. Tapping submit checks
 * connectivity before asking the presenter to create the ticket. As the ticket feedback view, it
 * supplies the title and content map and reacts to upload data, errors and success. Work that
 * touches widgets or the presenter from these callbacks is posted to the UI thread.
 */
package com.kf5.sdk.ticket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kf5.sdk.R;
import com.kf5.sdk.system.BaseActivity;
import com.kf5.sdk.system.mvp.PresenterFactory;
import com.kf5.sdk.system.mvp.PresenterLoader;
import com.kf5.sdk.system.utils.SPUtils;
import com.kf5.sdk.ticket.mvp.ITicketFeedBackView;
import com.kf5.sdk.ticket.mvp.TicketFeedBackPresenter;
import com.kf5.sdk.ticket.mvp.TicketUseCaseManager;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public abstract class FeedBackActivity extends BaseActivity<TicketFeedBackPresenter, ITicketFeedBackView> implements View.OnClickListener, View.OnTouchListener, ITicketFeedBackView {

    private EditText mETContent;
    private TextView mTVSubmit;

    /**
     * Submit starts invisible and appears only once the text watcher sees non-blank content.
     */
    @Override
    protected void initWidgets() {
        super.initWidgets();
        mETContent = (EditText) findViewById(R.id.kf5_feed_back_content_et);
        mETContent.addTextChangedListener(new FeedbackTextWatcher());
        mETContent.setOnTouchListener(this);
        mTVSubmit = (TextView) findViewById(R.id.kf5_right_text_view);
        mTVSubmit.setOnClickListener(this);
        mTVSubmit.setVisibility(View.INVISIBLE);
    }

    @Override
    public Loader<TicketFeedBackPresenter> onCreateLoader(int id, Bundle args) {
        // The factory builds the presenter from the ticket feedback use case that
        // TicketUseCaseManager provides.
        return new PresenterLoader<>(FeedBackActivity.this, new PresenterFactory<TicketFeedBackPresenter>() {
            @Override
            public TicketFeedBackPresenter create() {
                return new TicketFeedBackPresenter(TicketUseCaseManager.provideTicketFeedBackCase());
            }
        });
    }

    @Override
    public Map<String, String> getDataMap() {
        // The title comes from the stored ticket title, and the content is the untrimmed text of
        // the box, so surrounding spaces are sent as typed.
        Map<String, String> dataMap = new ArrayMap<>();
        String title = SPUtils.getTicketTitle();
        dataMap.put("title", title);
        dataMap.put("content", VdsAgent.trackEditTextSilent(mETContent).toString());
        return dataMap;
    }

    @Override
    public List<File> getUploadFileList() {
        // Returns null, so no file list goes with the feedback.
        return null;
    }

    public String getFBContent() {
        return VdsAgent.trackEditTextSilent(mETContent).toString();
    }

    @Override
    public void loadUploadData(final Map<String, String> uploadData) {
        // The TimerTask is only run here as a Runnable on the UI thread and is never scheduled on
        // a Timer.
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                presenter.createTicket(uploadData);
            }
        });
    }

    @Override
    public void showError(int code, final String msg) {
        // The base class handles the error first, then the toast is posted to the UI thread, so
        // callers may be on a background thread.
        super.showError(code, msg);
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                showToast(msg);
            }
        });
    }

    @Override
    public void createTicketSuccess() {
        runOnUiThread(new TimerTask() {
            @Override
            public void run() {
                // Once the ticket is created, the success toast is shown and the form is closed.
                showToast(getString(R.string.kf5_create_ticket_successfully));
                finish();
            }
        });
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Only the submit view sends a ticket; a click from any other view id closes the activity.
        if (view.getId() == R.id.kf5_right_text_view) {
            //网络是否可用
            if (!isNetworkEnable(mActivity)) {
                showToast(getString(R.string.kf5_no_internet));
                return;
            }
            onSubmittingTicket();
        } else {
            finish();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Restores touch focus to the content box when it is touched without focus; returning
        // false lets the EditText still handle the touch itself.
        if (v.getId() == R.id.kf5_feed_back_content_et) {
            if (!mETContent.hasFocus()) {
                mETContent.setFocusableInTouchMode(true);
            }
        }
        return false;
    }

    private class FeedbackTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes whitespace-only text count as empty: three spaces give length 0 and
            // keep submit hidden, while " a " gives length 1 and shows it.
            String content = s.toString().trim();
            int length = content.length();
            if (length == 0) {
                mTVSubmit.setVisibility(View.INVISIBLE);
            } else {
                mTVSubmit.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setSubmitEnable(final boolean enable) {
        // Posted to the UI thread so callers on other threads can toggle submit safely with
        // respect to view access.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTVSubmit.setEnabled(enable);
            }
        });
    }

    /**
     * 正在提交工单(显示dialog弹框)
     */
    public void onSubmittingTicket() {
        // Does nothing until the presenter exists; otherwise it sets the inherited showDialog flag
        // and calls createTicket with null rather than a data map.
        if (presenter != null) {
            showDialog = true;
            presenter.createTicket(null);
        }
    }

    private boolean isNetworkEnable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }
}
