package com.nortator.academe.activity.homepage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.nortator.academe.R;
import com.nortator.academe.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() {
        TestServer.start();
        TestServer.signIn();
    }

    private HomeActivity openHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    @Test
    public void homeOpensOnTheManageRoute() {
        HomeActivity home = openHome();
        WebView web = home.findViewById(R.id.foundation_web_view);
        assertEquals(TestServer.start().base() + "/mobile/#/manage", shadowOf(web).getLastLoadedUrl());
    }
}
