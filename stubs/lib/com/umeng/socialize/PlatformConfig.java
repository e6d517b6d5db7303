/* Stand-in for Umeng share (a sharing and sign-in service, not rebuilt): the platform keys, which it needs not. */
package com.umeng.socialize;

/**
 * Ignored here; Umeng keeps these keys for sharing.
 */
public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
