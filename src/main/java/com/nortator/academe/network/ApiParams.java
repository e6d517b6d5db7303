/*
 * Adds no fields or behaviour to RequestParams; it only marks parameters meant for the app's own
 * server and binds them to a HttpCycleContext.
 */
package com.nortator.academe.network;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.RequestParams;

/**
 * Request parameters of the app's own server; ApiConfig.createParams fills in the session.
 */
public class ApiParams extends RequestParams {
    public ApiParams(HttpCycleContext httpCycleContext) {
        super(httpCycleContext);
    }
}
