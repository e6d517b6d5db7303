/*
 * Drives the home activity under Robolectric against the stub API server that TestServer starts.
 * One test checks the fragment it hosts, the storage permission it asks for, and that the device
 * token kept in preferences reaches both the local member and the server's member record. The
 * other checks that a member whose expiry is a minute away gets a renewed one. Each test opens its
 * own activity, and tearDown closes it.
 */
package com.nortator.academe.activity.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.nortator.academe.TestServer;
import com.nortator.academe.member.Member;
import com.nortator.academe.member.MemberManager;
import com.nortator.base.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import stubserver.ApiServer;

/** launcher.HomeActivity, as LauncherActivity opens it after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherHomeActivityTest {
    private ApiServer server;
    /**
     * Kept so tearDown can take the activity through pause, stop and destroy; it stays null in a
     * test that never opens one.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        server = TestServer.start();
        // Stored before any activity opens, so the token the first test looks for on the member is
        // the one set here.
        PreferenceHelper.getInstance().setUmengToken("push-device-1");
    }

    /** Closing the home screen keeps its views and requests out of later tests. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private HomeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        // setup() runs the activity through create, start and resume, so the hosted fragment and
        // the permission request already exist when it returns.
        controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        return controller.get();
    }

    @Test
    public void homeHostsTheHomePageAsksForStorageAndBindsTheDevice() {
        TestServer.signIn();
        HomeActivity home = open();
        assertTrue(home.getContentFragment() instanceof com.nortator.academe.activity.homepage.HomeFragment);
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The record is read before the wait; the assertion below relies on the stub writing the
        // token into this same object.
        JSONObject member = server.data().getJSONArray("members").getJSONObject(0);
        TestServer.await(() -> "push-device-1".equals(MemberManager.getInstance().getMember().device_token));
        assertEquals("push-device-1", member.getString("device_token"));
    }

    @Test
    public void expiringTokenIsRenewed() {
        Member member = TestServer.signIn();
        member.device_token = "push-device-1";
        // Expiry is in epoch seconds, here 60 seconds from now.
        member.expired_at = System.currentTimeMillis() / 1000 + 60;
        MemberManager.getInstance().saveMember(member);
        open();
        // 86400 seconds is one day, so this holds only once the stored expiry has moved more than
        // a day past now, well beyond the 60 seconds set above.
        TestServer.await(() -> MemberManager.getInstance().getMember().expired_at > System.currentTimeMillis() / 1000 + 86400);
    }
}
