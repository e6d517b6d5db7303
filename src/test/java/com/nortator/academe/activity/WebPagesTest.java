/*
 * Starts the web-page activities with the URL, title and parameter extras the app sends, then
 * reads the WebView's last loaded URL and its settings through Robolectric shadows. webSitePage
 * builds the intent, with the parameters in a Bundle, and returns the WebView found at
 * base_display. The frame tests also read the title view, and check the fragments left after the
 * activity is recreated.
 */
package com.nortator.academe.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortator.base.R;
import com.nortator.academe.activity.launcher.HomeWebViewActivity;
import com.nortator.base.activity.SingleActivity;
import com.nortator.base.activity.WebSiteActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Puts one key/value pair into the Bundle sent as the PARAM extra; setup() runs create, start
     * and resume, so the page is already loaded when the WebView is looked up.
     */
    private static WebView webSitePage(String url, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSiteActivity.class)
                .putExtra("extra.Academe.Web.URL", url)
                .putExtra("extra.Academe.Web.TITLE", "Help")
                .putExtra("extra.Academe.Web.PARAM", params);
        return Robolectric.buildActivity(WebSiteActivity.class, intent).setup().get().findViewById(R.id.base_display);
    }

    @Test
    public void webSiteActivityOpensThePageWithItsParameters() {
        WebView web = webSitePage("http://pages.academe.example/help", "from", "app");
        // With no query in the URL, the parameter becomes the whole query, joined by "?".
        assertEquals("http://pages.academe.example/help?from=app", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPageWithAQueryGetsItsParametersEncodedAndNoPlainContent() {
        WebView web = webSitePage("http://pages.academe.example/help?next=/a/b", "q", "a b&c=d");
        // Here the URL already has a query, so the parameter follows "&" and is form-encoded:
        // space becomes "+", "&" becomes "%26" and "=" becomes "%3D". The existing query
        // "next=/a/b" is kept unencoded.
        assertEquals("http://pages.academe.example/help?next=/a/b&q=a+b%26c%3Dd", shadowOf(web).getLastLoadedUrl());
        // The same page also has its WebView set never to load mixed content.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void webViewFramesShowTheTitleAndPageOfTheExtras() {
        // Both frame types read the same TITLE and URL extras, so one loop checks each in turn.
        for (Class<? extends SingleActivity> type : java.util.Arrays.asList(WebViewFrameActivity.class, HomeWebViewActivity.class)) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("extra.Academe.Web.TITLE", "Lottery rules")
                    .putExtra("extra.Academe.Web.URL", "http://pages.academe.example/rules");
            SingleActivity activity = Robolectric.buildActivity(type, intent).setup().get();
            assertEquals("Lottery rules", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());
            WebView web = activity.findViewById(R.id.base_display);
            assertEquals("http://pages.academe.example/rules", shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void aTurnedFrameKeepsOnePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFrameActivity.class)
                .putExtra("extra.Academe.Web.URL", "http://pages.academe.example/rules");
        // recreate() destroys and rebuilds the activity as a configuration change does; a fragment
        // added again on top of the restored one would make the count 2.
        SingleActivity activity = Robolectric.buildActivity(WebViewFrameActivity.class, intent).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        // The activity's content fragment must be the very instance held in base_frame, not a
        // second copy.
        assertSame(activity.getContentFragment(), activity.getSupportFragmentManager().findFragmentById(R.id.base_frame));
    }
}
