/* Stand-in for the KF5 help-desk SDK (not served): posts forms to the KF5 service through the okhttpfinal stand-in. */
package com.kf5.sdk.system.internet;

import java.util.Map;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

public class BaseHttpManager {

    /** Posts the fields as a url-encoded form; the callback runs on the main thread. */
    protected void sendPostRequest(String url, Map<String, String> dataMap, final HttpRequestCallBack callBack) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            params.addFormDataPart(entry.getKey(), entry.getValue());
        }
        HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {
            @Override
            protected void onSuccess(String result) {
                callBack.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                callBack.onFailure(msg);
            }
        });
    }
}
