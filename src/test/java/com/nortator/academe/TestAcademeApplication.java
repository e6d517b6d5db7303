/*
 * Hooks into Robolectric's per-test lifecycle: beforeTest moves the default time zone, and
 * afterTest cancels pending requests, clears the cached storage root and puts the zone back. ZONE
 * is read once when the class loads, so it is the JVM's zone before any test changed it.
 */
package com.nortator.academe;

import com.nortator.base.util.StoragePaths;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import cn.finalteam.okhttpfinal.OkHttpFinal;

/**
 * The app under every Robolectric test (robolectric.properties names it). Robolectric keeps one
 * main looper and the app's singletons from test to test, so each test ends as the app's process
 * would: its requests still under way are cancelled and answer no later test, and the storage root
 * it cached (StoragePaths) is forgotten, as each test has its own external storage. The app and the
 * stand-in server read the real clock in the default time zone; each test runs in a zone where
 * today is not the 1st (a month then has past days) and midnight is over an hour away.
 */
public class TestAcademeApplication extends AcademeApplication implements TestLifecycleApplication {
    private static final TimeZone ZONE = TimeZone.getDefault();

    @Override
    public void beforeTest(Method method) {
        ZonedDateTime now = ZonedDateTime.now(ZONE.toZoneId());
        // Same instant, other offsets from -12 upward: at 20:00 UTC on the 1st, offsets up to +3
        // still give the 1st, +4 gives 00:00 on the 2nd, and +5 gives 01:00 on the 2nd, which is
        // kept.
        for (int hours = -12; now.getDayOfMonth() == 1 || now.getHour() < 1 || now.getHour() >= 23; hours++) {
            now = now.withZoneSameInstant(ZoneOffset.ofHours(hours));
        }
        TimeZone.setDefault(TimeZone.getTimeZone(now.getZone()));
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        OkHttpFinal.getInstance().getOkHttpClient().dispatcher().cancelAll();
        ReflectionHelpers.setStaticField(StoragePaths.class, "rootDirectory", null);
        TimeZone.setDefault(ZONE);
    }
}
