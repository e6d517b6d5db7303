/* Stand-in for the KF5 help-desk SDK (not served): text checks. */
package com.kf5.sdk.system.utils;

public class CharUtils {

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhone(String text) {
        return text != null && text.matches("1[3-9][0-9]{9}");
    }
}
