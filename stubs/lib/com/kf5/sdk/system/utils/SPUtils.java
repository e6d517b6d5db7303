/* Stand-in for the KF5 help-desk SDK (not served): the SDK's settings and the signed-in KF5 user, kept in shared preferences. */
package com.kf5.sdk.system.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.kf5.sdk.R;

public class SPUtils {
    private static SharedPreferences preferences;
    private static String defaultHelpAddress;

    /** Called by the SDK's screens before they read or write anything here. */
    public static void init(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("kf5_sdk", Context.MODE_PRIVATE);
        defaultHelpAddress = context.getString(R.string.kf5_help_address);
    }

    /** The base address of the KF5 service: the saved setting, else the kf5_help_address resource. */
    public static String getHelpAddress() {
        return preferences.getString("help_address", defaultHelpAddress);
    }

    public static void saveHelpAddress(String address) {
        preferences.edit().putString("help_address", address).apply();
    }

    public static String getTicketTitle() {
        return preferences.getString("ticket_title", "");
    }

    public static String getUserToken() {
        return preferences.getString("user_token", "");
    }

    public static void saveUserToken(String token) {
        preferences.edit().putString("user_token", token).apply();
    }

    public static void saveUserId(int id) {
        preferences.edit().putInt("user_id", id).apply();
    }

    public static String getUserName() {
        return preferences.getString("user_name", "");
    }

    public static void saveUserName(String name) {
        preferences.edit().putString("user_name", name).apply();
    }
}
