/*
 * Remembers the last device id in local preferences and compares each new id against it, so one
 * instance per process serves every caller.
 */
package com.nortator.base.util;

/**
 * The launch session of the install: valid once for each device id, the first time the app starts
 * on that device (the launcher shows its guide then).
 */
public class SessionManager {
    private static final String KEY_DEVICE = "preference_session_device";
    private static SessionManager instance;

    public static SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /**
     * True for a device id that has no session yet; the id is kept, so later launches on the same
     * device are not valid.
     */
    public boolean isValid(String deviceId) {
        PreferenceHelper preferences = PreferenceHelper.getInstance();
        // deviceId must not be null, since equals is called on it; before anything is stored the
        // lookup gives null, which never matches, so the first call is valid.
        if (deviceId.equals(preferences.getLocalString(KEY_DEVICE, null))) {
            return false;
        }
        preferences.putLocalString(KEY_DEVICE, deviceId);
        return true;
    }
}
