/* Stand-in for the debug build's network inspector interceptor (obfuscated name as BaseApplication calls it): logs each exchange. */
package com.a.a.e;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class a_2 implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Log.d("Network", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
