/*
 * Logs every answer and failure under the request's tag, then hands a successful answer to
 * onJsonSuccess, which subclasses override to read code, message and data themselves.
 */
package com.nortator.academe.network;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;

import com.alibaba.fastjson.JSONObject;
import com.nortator.base.util.LogUtils;

/**
 * A JSON answer of the app's own server ({code, message, data}; code 1 is success). The tag names
 * the request in the log.
 */
public class JsonResponseCallback extends BaseHttpRequestCallback<JSONObject> {
    private final String tag;

    public JsonResponseCallback(String tag) {
        this.tag = tag;
    }

    @Override
    protected void onSuccess(JSONObject json) {
        // The check keeps the JSON from being turned into a log string when logging is off.
        if (LogUtils.isEnabled()) {
            LogUtils.logInfo(tag + " : " + json);
        }
        onJsonSuccess(json);
    }

    /**
     * The whole answer, whatever its code.
     */
    protected void onJsonSuccess(JSONObject json) {
    }

    /**
     * Failures are only logged and never reach onJsonSuccess, so a subclass that must react to a
     * failed request has to override this too.
     */
    @Override
    public void onFailure(int errorCode, String msg) {
        if (LogUtils.isEnabled()) {
            LogUtils.logInfo(tag + " failed : " + errorCode + " " + msg);
        }
    }
}
