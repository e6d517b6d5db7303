/*
 * Lets a nested scroll view and the web view inside it share one touch stream. The scroll view
 * intercepts every event and decides, per gesture, whether moves go to itself or to the web view.
 * The web view's height is kept equal to the scroll view's height, so once the header scrolls off,
 * the page fills the viewport. `setReadingInformationWebView` must be called before any touch
 * arrives, because both touch methods dereference `webView`.
 */
package com.nortator.academe.activity.information;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.nortator.base.website.WebSiteView;

/**
 * 解决ScrollView和WebView冲突的问题
 */
public class ReadingInformationScrollView extends NestedScrollView {

    private WebSiteView webView;

    /**
     * 0: 未确定, 1: 由ScrollView处理, 2: 由WebView处理
     */
    private int touchState = 0;
    private float lastTouchY;

    public ReadingInformationScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ReadingInformationScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReadingInformationScrollView(Context context) {
        this(context, null, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeping the web view one viewport tall lets it scroll its own content once the outer
        // view reaches it.
        if (h > 0 && h != oldh && this.webView != null) // WebView高度跟随ScrollView高度
        {
            this.webView.getLayoutParams().height = h;
            this.requestLayout();
        }
    }

    public void setReadingInformationWebView(WebSiteView webView) {
        // init the webview height if it's not zero
        if (this.getHeight() > 0) {
            // Covers a web view set after the first layout; later size changes are handled by
            // `onSizeChanged`.
            webView.getLayoutParams().height = this.getHeight();
            this.requestLayout();
        }

        this.webView = webView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 始终拦截, 由onTouchEvent分发给ScrollView或WebView
        this.webView.onInterceptTouchEvent(ev);
        // Returning true sends the rest of the gesture to `onTouchEvent`, which does the routing.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Both views receive DOWN so that either can take over the moves. Example: with a 200
            // px header, scrollY 200 and web scrollY 50 gives state 2. A scrollY of 120 gives
            // state 1. Otherwise the state stays 0 until the first move.
            super.onTouchEvent(ev);
            this.webView.onTouchEvent(ev);
            this.lastTouchY = ev.getY();

            // WebView已到顶部且自身已滚动时, 交给WebView处理
            if (this.webView.getTop() <= this.getScrollY() && this.webView.getScrollY() > 0) {
                this.touchState = 2;
            }

            // WebView未到顶部时, 交给ScrollView处理
            if (this.webView.getTop() > this.getScrollY()) {
                this.touchState = 1;
            }

        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            super.onTouchEvent(ev);
            this.webView.onTouchEvent(ev);
            // UP or CANCEL resets the state to 0 for the next gesture.
            this.touchState = 0;
        } else {
            if (this.touchState == 1) {  // 1, scrollView
                super.onTouchEvent(ev);
            } else if (this.touchState == 2) {
                this.webView.onTouchEvent(ev);
            } else if (ev.getY() > this.lastTouchY) { // 向下 , scrollView
                this.touchState = 1;
                super.onTouchEvent(ev);
            } else if (ev.getY() < this.lastTouchY) { // 向上 , webView
                this.touchState = 2;
                this.webView.onTouchEvent(ev);
            }
        }

        return true;
    }
}
