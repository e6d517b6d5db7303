/*
 * Fragment counterpart of WebSiteActivity: it inflates a WebSiteView as its whole view, configures
 * it and sends progress and intercepted URLs to hooks that can be overridden. The URL and any
 * parameters come from the arguments and are loaded in onLazyLoad, not on creation. Lifecycle
 * calls pass on to the web view, which is destroyed with the fragment's view, and back reports
 * whether web history was used.
 */
package com.nortator.base.website;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortator.base.R;
import com.nortator.base.fragment.BaseFragment;
import com.nortator.base.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class WebSiteFragment extends BaseFragment {

    private WebSiteView webView;
    private String interceptPrefix = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a WebSiteView, or this cast fails.
        final WebSiteView view = (WebSiteView) inflater.inflate(R.layout.fragment_single_webview, container, false);
        bindWebView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroying here releases the JS bridges and detaches the view before the fragment view
        // is torn down.
        if (webView != null)
            webView.destroy();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Returns false after stepping back in web history, and true when there is no history,
        // leaving the back press to the caller.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return false;
        } else
            return true;
    }

    @Override
    protected void onLazyLoad() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Uses the same keys as the activity's intent extras; missing arguments or an empty
            // URL load nothing.
            String urlInfo = arguments.getString("extra.Academe.Web.URL");
            if (!TextUtils.isEmpty(urlInfo)) {
                ParamUrlBuilder paramUrlBuilder = new ParamUrlBuilder(urlInfo);
                Bundle params = arguments.getBundle("extra.Academe.Web.PARAM");
                if (params != null && !params.isEmpty())
                    paramUrlBuilder.addParams(params);
                CharSequence finalUrl = paramUrlBuilder.buildUrlOrEmpty();
                if (!TextUtils.isEmpty(finalUrl))
                    loadUrl(finalUrl.toString());
            }
        }
    }

    public WebSiteView getWebView() {
        return webView;
    }

    public String getCurrentUrl() {
        // Null before a view is bound.
        return webView == null ? null : webView.getUrl();
    }

    public void bindWebView(WebSiteView view) {
        // Stored first, because the configuration below reads the field.
        this.webView = view;
        // configure setting
        WebSettings settings = webView.getSettings();
        configureSettings(settings);
        //  webview desire
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //  callback
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every requested navigation is logged before the intercept check.
                if (LogUtils.isEnabled())
                    LogUtils.logInfo("override loading : " + url);
                // True keeps the WebView from loading a URL that was handed to onInterceptedCall.
                return interceptUrl(url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onProgress(newProgress);
            }
        });
    }

    /**
     * File URLs may not reach other files or origins, but plain file access stays on. JavaScript,
     * DOM storage and databases are on, and from Lollipop on, HTTPS pages never load HTTP content.
     */
    public void configureSettings(WebSettings settings) {
        // cache
        settings.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        // media
        settings.setMediaPlaybackRequiresUserGesture(true);
        // general contents
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void setInterceptPrefix(String interceptPrefix) {
        this.interceptPrefix = interceptPrefix;
    }

    public void loadUrl(String url) {
        if (LogUtils.isEnabled())
            LogUtils.logInfo("loading : " + url);
        webView.loadUrl(url);
    }

    public void runJavascript(String jsCall) {
        if (LogUtils.isEnabled())
            LogUtils.logInfo("javascript : " + jsCall);
        // Runs by loading a javascript: URL, so buildJsCallNoArgs("refresh") gives
        // javascript:refresh().
        webView.loadUrl(jsCall);
    }

    public String buildJsCall(String method, String args) {
        // Args go in as given, so string values need their own quotes.
        return String.format("javascript:%s(%s)", method, args);
    }

    public String buildJsCallNoArgs(String method) {
        return String.format("javascript:%s()", method);
    }

    public boolean interceptUrl(String url) {
        if (!TextUtils.isEmpty(interceptPrefix)
                && !TextUtils.isEmpty(url)
                && url.startsWith(interceptPrefix)) {
            final String dispatchUrl = Uri.decode(url.replace(interceptPrefix, ""));
            if (LogUtils.isEnabled())
                LogUtils.logInfo("dispatch from override loading : " + dispatchUrl);
            onInterceptedCall(dispatchUrl);
            return true;
        }
        return false;
    }

    public void onInterceptedCall(String params) {
    }

    public void onProgress(int progress) {
    }

    /**
     * Can be used outside this fragment to build a URL from a base and a Bundle of parameters.
     */
    public static class ParamUrlBuilder {
        private String baseUrl;
        private Bundle params;

        public ParamUrlBuilder(String url) {
            baseUrl = url;
            params = new Bundle();
        }

        public void addParams(Bundle newParams) {
            params.putAll(newParams);
        }

        public CharSequence buildUrlOrEmpty() {
            // A null or empty base URL gives an empty result, which callers treat as nothing to
            // load.
            return TextUtils.isEmpty(baseUrl) ? "" : buildUrl();
        }

        private CharSequence buildUrl() {
            StringBuilder buffer = new StringBuilder(baseUrl);
            Set<String> paramsKey = params.keySet();
            int index = 0;
            boolean exists = hasQuery(baseUrl);
            for (String key : paramsKey) {
                buffer.append((index == 0 && !exists) ? "?" : "&").append(key);
                buffer.append("=");
                try {
                    // A value that is not a String reads as null and becomes the text null; order
                    // follows the Bundle's key set.
                    buffer.append(URLEncoder.encode(String.valueOf(params.getString(key)), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                index++;
            }
            return buffer;
        }

        //  判断 URL 是否存在 query 参数
        private boolean hasQuery(String url) {
            return url.indexOf('?') != -1;
        }

    }

}
