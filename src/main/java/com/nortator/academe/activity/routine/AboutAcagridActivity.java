/*
 * Shows the about screen: the app version, a WeChat row whose text is copied on tap, a phone row
 * that opens the dialer, and a policy page that slides over the main panel. inflateContent fills
 * the title-bar container, binds the bottom panel as the web view, loads the policy URL and parks
 * that panel off-screen to the right. Tapping summary calls switchPanel to slide the page in and
 * the top panel out to the left, and back reverses it. The activity is its own animation listener,
 * and onAnimationEnd hides whichever panel was tagged false as it slid out.
 */
package com.nortator.academe.activity.routine;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.academe.activity.TitleBarActivity;
import com.nortator.base.util.AppUtils;
import com.nortator.base.util.ClipboardUtils;
import com.nortator.base.website.WebSiteView;

public class AboutAcagridActivity extends TitleBarActivity
        implements ViewPropertyAnimatorListener{

    private View bottomPanel;
    private View topPanel;
    private int screenWidth = 0;

    @Override
    public void inflateContent(LayoutInflater inflater, LinearLayout container) {
        View view = inflater.inflate(R.layout.activity_about_acagrid, container, false);
        //关于底栏
        bottomPanel = view.findViewById(R.id.base_bottom);
        //关于顶栏
        topPanel = view.findViewById(R.id.base_top);
        // Full display width in pixels, used as the slide distance: a panel at translationX
        // screenWidth sits just past the right edge, and at -screenWidth just past the left.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        //关于摘要
        view.findViewById(R.id.base_summary).setOnClickListener(this);
        //关于微信
        view.findViewById(R.id.base_ensure).setOnClickListener(this);
        //关于电话
        view.findViewById(R.id.base_modify).setOnClickListener(this);
        //关于版本
        ((TextView) view.findViewById(R.id.base_tip)).setText(String.format("v %s", AppUtils.getVersionName(this)));
        //关于声明
        bindWebView((WebSiteView) view.findViewById(R.id.base_bottom));

        container.addView(view);
        setTitle(getString(R.string.about_acagrid_title));
        loadUrl("http://www.portal.example/index/user/policy.html");
        //回退第二个界面的位置
        ViewCompat.animate(bottomPanel).translationX(screenWidth).setDuration(5).start();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (R.id.base_ensure == v.getId()) {
            // Both contact rows are LinearLayouts whose second child holds the value text; that
            // text is what gets copied here or dialed below.
            ClipboardUtils.copy(this, ((TextView) ((LinearLayout) v).getChildAt(1)).getText().toString());
            showToast(R.string.about_acagrid_wechat_copied);
        } else if (R.id.base_modify == v.getId()) {
            dialPhone(this, ((TextView) ((LinearLayout) v).getChildAt(1)).getText().toString());
        } else if (R.id.base_summary == v.getId()) {
            switchPanel(View.VISIBLE);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first slides the web page away; only when the page is not visible does back leave
        // the activity.
        if (getWebView().getVisibility() == View.VISIBLE) {
            switchPanel(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onAnimationStart(View view) {

    }

    @Override
    public void onAnimationEnd(View view) {
        // Only a panel that switchPanel tagged false while sliding it out gets hidden when its
        // animation ends; an untagged or true-tagged view is left alone.
        Boolean isShow = (Boolean) view.getTag();
        if (isShow == null || isShow) {
            return;
        }
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(View view) {

    }

    private void dialPhone(Context context, String number) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
        // the call.
        Intent phoneIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
        phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context instanceof Context) {
            VdsAgent.startActivity(context, phoneIntent);
        } else {
            context.startActivity(phoneIntent);
        }
    }

    private void switchPanel(int state){
        // Comparing with the web view's current visibility skips a repeat request, such as tapping
        // summary again while the page is already showing.
        if (state == View.VISIBLE && state != getWebView().getVisibility()){
            bottomPanel.setVisibility(View.VISIBLE);
            // The listener is cleared because this animator still holds the activity from the last
            // slide-out and the tag is still false; otherwise the panel would be hidden as soon as
            // it arrived.
            ViewCompat.animate(bottomPanel).translationX(0).setListener(null).setDuration(240).start();
            topPanel.setTag(false);
            ViewCompat.animate(topPanel).translationX(-screenWidth).setListener(this).setDuration(240).start();

        } else if (state == View.GONE && state != getWebView().getVisibility()) {
            bottomPanel.setTag(false);
            ViewCompat.animate(bottomPanel).translationX(screenWidth).setListener(this).setDuration(240).start();
            topPanel.setVisibility(View.VISIBLE);
            ViewCompat.animate(topPanel).translationX(0).setListener(null).setDuration(240).start();
        }
    }

}
