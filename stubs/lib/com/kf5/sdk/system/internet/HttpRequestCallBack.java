/* Stand-in for the KF5 help-desk SDK (not served): the callback of one request to the KF5 service. */
package com.kf5.sdk.system.internet;

/** Called on the main thread with the response body, or with the reason of a failure. */
public interface HttpRequestCallBack {

    void onSuccess(String result);

    void onFailure(String msg);
}
