/*
 * Shows a web page inside a fragment with its own title bar, progress bar and cancel button.
 * Messages come either from calls the page makes or from a returned activity result, and both pass
 * through onInterceptedCall into dispatchMessage, which handles "login" itself and passes the rest
 * on.
 */
package com.nortator.academe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.statusbar.tint.StatusBarTinter;
import com.nortator.academe.R;
import com.nortator.academe.activity.home.WebPageFragment;
import com.nortator.base.util.LogUtils;
import com.nortator.base.website.WebSiteView;

public class WebViewFragment extends WebPageFragment implements View.OnClickListener {

  private TextView titleView;
  private ProgressBar progressBar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The title starts from the fragment argument, and setPageTitle later replaces it with the
    // page's own title.
    View root = inflater.inflate(R.layout.fragment_web_view_frame, container, false);
    root.findViewById(R.id.base_cancel).setOnClickListener(this);
    WebSiteView webView = (WebSiteView) root.findViewById(R.id.base_display);
    bindWebView(webView);

    titleView = (TextView) root.findViewById(R.id.base_title);
    titleView.setText(getArguments().getString("extra.Academe.Web.TITLE"));

    progressBar = (ProgressBar) root.findViewById(R.id.base_progress);
    return root;
  }

  @Override public void setPageTitle(String title) {
    titleView.setText(title);
  }

  /**
   * For example, reports of 30 and then 30 again show the bar at 30 once and skip the repeat. A
   * later 100 hides the bar and runs the initNative call. Because 100 is then stored, further 100
   * reports do not run the script again.
   */
  @Override public void onProgress(int newProgress) {
    // the tag holds the last progress value shown
    Integer oldProgress = (Integer) progressBar.getTag();
    if (oldProgress == null || oldProgress != newProgress) {
      if (newProgress < 100) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(newProgress);
        progressBar.setTag(newProgress);
      } else {
        runJavascript(buildJsCall("window.initNative && window.initNative", getJsBridge().getConfig()));
        progressBar.setVisibility(View.GONE);
        progressBar.setTag(newProgress);
      }
    }
  }

  /**
   * canLeave decides whether the click closes the hosting activity; when it returns false, nothing
   * happens.
   */
  @Override public void onClick(View view) {
    if (canLeave()) {
      getActivity().finish();
    }
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only a successful result for this request code is handled, and its "message" extra is fed
    // into the same path as intercepted page calls.
    if (40701 == requestCode && Activity.RESULT_OK == resultCode) {
      String message = data.getStringExtra("message");
      if (LogUtils.isEnabled()) LogUtils.logInfo("dispatch from message : " + message);
      onInterceptedCall(message);
    }
  }

  @Override public void dispatchMessage(String message, JSONObject data) {
    if ("login".equals(message)) {
      getActivity().finish();
    } else {
      super.dispatchMessage(message, data);
    }
  }

  /**
   * The text is parsed as a JSON object whose "message" field names the action, and the whole
   * object is passed along as data. Any parse or dispatch exception is swallowed, and its stack
   * trace is printed only when logging is enabled.
   */
  @Override public void onInterceptedCall(String message) {
    try {
      JSONObject args = JSON.parseObject(message);
      dispatchMessage(args.getString("message"), args);
    } catch (Exception e) {
      if (LogUtils.isEnabled()) {
        e.printStackTrace();
      }
    }
  }

  @Override protected void onLazyLoad() {
    super.onLazyLoad();
    int color = getResources().getColor(R.color.status_bar_background);
    StatusBarTinter.setColor(getActivity(), color, 0);
  }
}
