/*
 * Checks the About screen under Robolectric: its labels, the copy and dial buttons, and the policy
 * page that slides over the main panel and is closed again by the first back press.
 */
package com.nortator.academe.activity.routine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.academe.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutAcagridActivityTest {

    @Test
    public void aboutShowsTheVersionCopiesWeChatDialsAndSlidesToThePolicy() throws Exception {
        AboutAcagridActivity activity = Robolectric.buildActivity(AboutAcagridActivity.class).setup().get();
        String version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        // The label is "v " followed by the versionName read from the package manager, so it
        // follows the build's own version.
        assertEquals("v " + version, ((TextView) activity.findViewById(R.id.base_tip)).getText().toString());
        assertEquals("About", ((TextView) activity.findViewById(R.id.base_title)).getText().toString());

        activity.findViewById(R.id.base_ensure).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("AcademeApp", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying the id also shows a toast, read here through TestServer.toast.
        assertEquals("WeChat id copied", TestServer.toast());

        activity.findViewById(R.id.base_modify).performClick();
        // ACTION_DIAL opens the dialer with the number filled in and places no call, so it is a
        // plain started activity, checked as the next one.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());

        WebView policy = activity.findViewById(R.id.base_bottom);
        // The policy page is already loaded when the screen opens, before it is ever shown.
        assertEquals("http://www.portal.example/index/user/policy.html", shadowOf(policy).getLastLoadedUrl());
        activity.findViewById(R.id.base_summary).performClick();
        // Visibility is only checked after the main looper has run 300 ms past the click, the time
        // given for the slide to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, policy.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.base_top).getVisibility());

        // The first back press only hides the policy page and brings the main panel back; the
        // second one finishes the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, policy.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.base_top).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
