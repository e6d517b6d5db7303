package com.nortator.academe.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.nortator.base.R;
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
}
