/*
 * WebView that keeps the FragmentHandler objects it exposes to JavaScript, so it can send strings
 * to them all and release them on destroy. It also passes size changes to one optional listener.
 */
package com.nortator.base.website;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class WebSiteView extends WebView {

    private List<FragmentHandler> jsBridges = new ArrayList<>();
    private OnSizeChangedListener sizeListener;

    public WebSiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebSiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebSiteView(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        // The bridges drop their pending messages and are forgotten, and the view leaves its
        // parent before the WebView itself is destroyed.
        for (FragmentHandler handler : jsBridges)
            handler.release();
        jsBridges.clear();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null)
            parent.removeView(this);
        removeAllViews();
        super.destroy();
    }

    public void addJsBridge(FragmentHandler handler, String name) {
        // The handler is registered with the page under the given name and also kept for
        // notifyBridges and destroy; adding it twice keeps both entries.
        addJavascriptInterface(handler, name);
        jsBridges.add(handler);
    }

    public void notifyBridges(String params) {
        for (FragmentHandler handler : jsBridges)
            handler.onJsMessage(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (sizeListener != null)
            sizeListener.onSizeChanged(w, h, ow, oh);
    }

    public void setSizeChangeListener(OnSizeChangedListener listener) {
        this.sizeListener = listener;
    }

}
