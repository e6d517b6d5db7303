package com.nortator.academe.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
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

    @Test
    public void webSiteActivityOpensThePageWithItsParameters() {
        Bundle params = new Bundle();
        params.putString("from", "app");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebSiteActivity.class)
                .putExtra("extra.Academe.Web.URL", "http://pages.academe.example/help")
                .putExtra("extra.Academe.Web.TITLE", "Help")
                .putExtra("extra.Academe.Web.PARAM", params);
        WebSiteActivity activity = Robolectric.buildActivity(WebSiteActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.base_display);
        assertEquals("http://pages.academe.example/help?from=app", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void webViewFramesShowTheTitleAndPageOfTheExtras() {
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
}
