/* Stand-in for Umeng share (a sharing and sign-in service, not rebuilt): its debug switch. */
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
