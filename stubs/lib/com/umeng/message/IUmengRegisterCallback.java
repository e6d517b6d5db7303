/* Stand-in for Umeng push (a push service, not rebuilt): the registration callback that RegisterLogger implements. */
package com.umeng.message;

public interface IUmengRegisterCallback {
    /** Registered, with the device token. */
    void onSuccess(String deviceToken);

    /** Not registered: the two failure details. */
    void onFailure(String code, String message);
}
