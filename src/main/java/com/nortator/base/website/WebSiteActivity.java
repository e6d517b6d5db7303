/*
 * Activity hosting one WebSiteView: onCreate inflates and configures the view, then loads a URL
 * taken from intent extras with any query parameters appended. A navigation whose URL starts with
 * the intercept prefix is not loaded; it is decoded and handed to onInterceptedCall. Page progress
 * and load errors go to hooks that subclasses can override. The web view's resume, pause and
 * destroy follow the activity lifecycle, and back steps through web history first.
 */
package com.nortator.base.website;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nortator.base.R;
import com.nortator.base.activity.BaseActivity;
import com.nortator.base.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public class WebSiteActivity extends BaseActivity {

    private WebSiteView webView;
    private String interceptPrefix = null;

    /**
     * Final so that the order holds: the view must be bound before loadFromIntent calls loadUrl,
     * which uses the webView field.
     */
    @Override
    final protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the bridges and detaches the view before WebView.destroy.
        if (webView != null)
            webView.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null)
            webView.onResume();
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause, the mirror of onResume, which resumes after super.
        if (webView != null)
            webView.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Steps back in web history while there is any; only then does the activity handle back.
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    public void loadFromIntent() {
        Intent intent = getIntent();
        // The URL and parameters come from these extras, and an empty URL loads nothing.
        String url = intent.getStringExtra("extra.Academe.Web.URL");
        if (!TextUtils.isEmpty(url)) {
            final UrlBuilder builder = new UrlBuilder(url);
            final Bundle params = intent.getBundleExtra("extra.Academe.Web.PARAM");
            if (params != null && !params.isEmpty())
                builder.addParams(params);
            CharSequence finalUrl = builder.buildUrlOrEmpty();
            if (!TextUtils.isEmpty(finalUrl))
                loadUrl(finalUrl.toString());
        }
    }

    public void initViews() {
        setContentView(R.layout.fragment_single_webview);
        bindWebView((WebSiteView) findViewById(R.id.base_display));
    }

    /**
     * JavaScript, DOM storage and databases are on, and file URLs may not read other files or
     * origins. From Lollipop on, HTTPS pages never load HTTP content. Override this method to
     * change the settings.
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

    public void bindWebView(final WebSiteView webView) {
        //  configure
        configureSettings(webView.getSettings());
        //  configure
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        //  callback
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading an intercepted URL.
                return interceptUrl(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                onLoadError(view, request, error);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                onProgress(newProgress);
            }
        });
        //  store
        this.webView = webView;
    }

    public WebSiteView getWebView() {
        return webView;
    }

    public void setInterceptPrefix(String interceptPrefix) {
        this.interceptPrefix = interceptPrefix;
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

    public void onLoadError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public void onProgress(int progress) {
    }

    public void onInterceptedCall(String params) {
    }

    public String buildJsCall(String method, String args) {
        // Args are inserted as given, so string arguments need their own quotes: ("show", "'a'")
        // gives javascript:show('a').
        return String.format("javascript:%s(%s)", method, args);
    }

    public void runJavascript(String jsCall) {
        if (LogUtils.isEnabled())
            LogUtils.logInfo("javascript : " + jsCall);
        // Runs the script by loading a javascript: URL.
        webView.loadUrl(jsCall);
    }

    public void loadUrl(String url) {
        if (LogUtils.isEnabled())
            LogUtils.logInfo("loading : " + url);
        webView.loadUrl(url);
    }

    /**
     * Appends Bundle parameters to a base URL as an encoded query string.
     */
    private static class UrlBuilder {
        private String baseUrl;
        private Bundle params;

        UrlBuilder(String url) {
            baseUrl = url;
            params = new Bundle();
        }

        void addParams(Bundle newParams) {
            params.putAll(newParams);
        }

        CharSequence buildUrl() {
            StringBuilder buffer = new StringBuilder(baseUrl);
            Set<String> paramsKey = params.keySet();
            int index = 0;
            boolean exists = hasQuery(baseUrl);
            for (String key : paramsKey) {
                buffer.append((index == 0 && !exists) ? "?" : "&").append(key);
                buffer.append("=");
                try {
                    // A missing or non-string value reads as null and is written as the text null;
                    // URLEncoder turns spaces into +.
                    buffer.append(URLEncoder.encode(String.valueOf(params.getString(key)), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                index++;
            }
            return buffer;
        }

        CharSequence buildUrlOrEmpty() {
            return TextUtils.isEmpty(baseUrl) ? "" : buildUrl();
        }

        //  判断 URL 是否存在 query 参数
        private boolean hasQuery(String url) {
            return url.indexOf('?') != -1;
        }

    }


}
