/*
 * A WebSiteView that checks, after every scroll change, whether to call the inherited
 * scrollListener with all-zero arguments. The call needs a listener, the pendingLoadMore flag and
 * enough scrolling, and loadUrl clears the flag before each new page.
 */
package com.nortator.academe.activity.information;

import android.content.Context;
import android.util.AttributeSet;

import com.nortator.base.website.WebSiteView;

public class ReadingWebView extends WebSiteView {
    private boolean pendingLoadMore = false;

    public ReadingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReadingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReadingWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        checkLoadMore();
    }

    @Override
    public void loadUrl(String url) {
        pendingLoadMore = false;
        super.loadUrl(url);
    }

    // Notifies the listener once the page is scrolled past half its content or two view heights
    private void checkLoadMore() {
        // With content height 3000 and view height 800, the tests pass at scrollY 1500 and 1600,
        // so the lower one, 1500, triggers.
        if (scrollListener != null && pendingLoadMore && (getScrollY() >= getContentHeight() / 2 || getScrollY() >= 2 * getHeight()))
            scrollListener.onScrolled(0, 0, 0, 0);
    }
}
