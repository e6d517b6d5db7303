/*
 * Shows a web page under a title bar whose look follows page events: a dark-theme signal switches
 * to a white return icon and fullscreen, and a delayed-ready signal restores the light bar and
 * leaves fullscreen. onCreate binds the option adapter and a main-looper handler, and onThemeDark
 * is the only place that creates the delayed task that onPageRedirected schedules. Load progress
 * drives the progress bar, and reaching 100 injects an init script. Options fill a horizontal list
 * that each redirect clears.
 */
package com.nortator.academe.activity.foundation;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.academe.widget.NavigationImageView;
import com.nortator.base.utils.StatusBarUtil;
import com.nortator.base.website.WebSiteView;

public class FoundationTitleBarFragment extends FoundationMessageFragment implements View.OnClickListener{

    private TextView titleView;
    private ProgressBar progressBar;
    private Handler mainHandler;
    private NavigationImageView navigationButton;
    /**
     * Stays null until the first onThemeDark call, so redirects before then schedule nothing.
     */
    private DelayedFinisher navigationTask;
    private MessageAdapter adapter = new MessageAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter.attach(this);
        // Posted tasks run on the UI thread because the handler uses the activity's main looper.
        mainHandler = new Handler(getActivity().getMainLooper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view_frame, container, false);

        // 绑定监听器
        view.findViewById(R.id.base_cancel).setOnClickListener(this);

        initWebView((WebSiteView) view.findViewById(R.id.base_display));

        RecyclerView recycleView = (RecyclerView) view.findViewById(R.id.base_recycle);
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        recycleView.setAdapter(adapter);

        // 绑定标题
        navigationButton = (NavigationImageView) view.findViewById(R.id.base_cancel);
        progressBar = (ProgressBar) view.findViewById(R.id.base_progress);
        titleView = (TextView) view.findViewById(R.id.base_title);
        // The title comes from the fragment arguments, so they must be set before this view is
        // built.
        titleView.setText(getArguments().getString("extra.Academe.Web.TITLE"));

        return view;
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        int color = getResources().getColor(R.color.status_bar_background);
        StatusBarUtil.setStatusBarColor(getActivity(), color, 0);
    }

    @Override
    public void onOptionAdded(FoundationOption option) {
        // Inserting at position 0 puts the newest option first, while addOption appends to the
        // end.
        adapter.insertOption(option, 0);
    }

    @Override
    public void addOption(FoundationOption option) {
        adapter.addOption(option);
    }

    @Override
    public void onPageRedirected() {
        // The white return icon marks the dark theme. Only then is the task armed and posted 100
        // ms later, so a dark-theme signal arriving within that window cancels it.
        if (navigationButton.getNavigation() == R.drawable.navigation_return_white && navigationTask != null) {
            navigationTask.setArmed(true);
            mainHandler.postDelayed(navigationTask, 100);
        }

        // The option list is cleared on every redirect, whatever the theme.
        adapter.reset();
    }

    @Override
    public void onDelayedReady() {
        titleView.setBackgroundColor(getResources().getColor(R.color.navigation_bar_background));
        titleView.setTextColor(getResources().getColor(R.color.navigation_bar_title));
        navigationButton.setNavigation(R.drawable.navigation_return_black);

        // 退出全屏
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // 沉浸状态栏
        int color = getResources().getColor(R.color.status_bar_background);
        StatusBarUtil.setStatusBarColor(getActivity(), color, 0);
    }

    @Override
    public void onThemeDark() {
        if (navigationTask == null) {
            navigationTask = new DelayedFinisher(this);
        }
        // Cancelling and disarming before the icon check means repeated dark signals never leave a
        // queued task armed.
        mainHandler.removeCallbacks(navigationTask);
        navigationTask.setArmed(false);

        // The icon doubles as the theme state, so colors and the fullscreen flag are applied only
        // on the switch into dark mode.
        if (navigationButton.getNavigation() != R.drawable.navigation_return_white) {
            titleView.setBackgroundColor(getResources().getColor(R.color.navigation_bar_background_dark));
            titleView.setTextColor(getResources().getColor(R.color.navigation_bar_title_dark));
            navigationButton.setNavigation(R.drawable.navigation_return_white);

            // 进入全屏
            getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void addUploadOption(String description) {
        titleView.setText(description);
    }

    @Override
    public void onProgressChanged2(int progress) {
        Integer tag = (Integer) progressBar.getTag();

        // The tag caches the last value applied. If 100 is reported twice, the second call returns
        // here, so the init script runs once per completed load.
        if (tag != null && tag == progress) return;

        // Any value below 100 keeps the bar visible and records the new value.
        if (progress < 100) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
            progressBar.setTag(progress);

            return;
        }

        // 页面载完后注入初始化脚本
        runJavascript(
            buildUserResponse("window.initNative && window.initNative", getJsBridge().getConfig()));

        // Recording 100 in the tag lets a later load's smaller values show the bar again.
        progressBar.setVisibility(View.GONE);
        progressBar.setTag(progress);
    }

    @Override
    public void onJsAction(String action, JSONObject data) {
        // A "login" action closes the activity instead of going to the parent handler.
        if ("login".equals(action)) {
            getActivity().finish();
            return;
        }

        super.onJsAction(action, data);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // The cancel button closes the screen only while isInteractive allows it.
        if (R.id.base_cancel == view.getId() && isInteractive()) {
            getActivity().finish();
        }
    }
}
