/* Stand-in for Umeng push (a push service, not rebuilt): the registration callback, under the obfuscated name that RegisterLogger implements. */
package com.umeng.message;

public interface b_2 {
    /** Registered, with the device token. */
    void a(String deviceToken);

    /** Not registered: the two failure details. */
    void a(String code, String message);
}
