/* Stand-in for the okhttpfinal library (not served): the members the app calls, on OkHttp 3. */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * GET sends the form fields as query parameters, POST as a url-encoded form. The call runs on
 * OkHttp's threads and the callback is called on the main thread; a failure gives the HTTP status,
 * or NO_STATUS.
 */
public class HttpRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The failure code when there is no HTTP status to give (bad address, no answer, bad body). */
    private static final int NO_STATUS = -1;

    public static void get(String url, RequestParams params, BaseHttpRequestCallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            fail(callback, NO_STATUS, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (String[] pair : params.formParams) {
            builder.addQueryParameter(pair[0], pair[1]);
        }
        execute(new Request.Builder().url(builder.build()), params, callback);
    }

    public static void post(String url, RequestParams params, BaseHttpRequestCallback callback) {
        if (HttpUrl.parse(url) == null) {
            fail(callback, NO_STATUS, "bad url: " + url);
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (String[] pair : params.formParams) {
            form.add(pair[0], pair[1]);
        }
        execute(new Request.Builder().url(url).post(form.build()), params, callback);
    }

    private static void fail(final BaseHttpRequestCallback callback, final int code, final String message) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
                callback.onFailure(code, message);
                callback.onFinish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void execute(Request.Builder builder, RequestParams params, final BaseHttpRequestCallback callback) {
        final String key = params.httpCycleContext != null ? params.httpCycleContext.getHttpTaskKey() : null;
        callback.onStart();
        Call call = OkHttpFinal.getInstance().getOkHttpClient().newCall(builder.build());
        if (key != null) {
            HttpTaskHandler.getInstance().addTask(key, call);
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, false, NO_STATUS, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() != null ? response.body().string() : null;
                if (!response.isSuccessful()) {
                    deliver(call, false, response.code(), response.message(), null);
                } else if (body == null || body.isEmpty()) {
                    deliver(call, false, NO_STATUS, "empty response", null);
                } else {
                    deliver(call, true, 0, null, body);
                }
            }

            private void deliver(final Call call, final boolean ok, final int code, final String message, final String body) {
                if (call.isCanceled()) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Finished here rather than on OkHttp's thread, so that a screen closed
                        // before its answer is delivered still cancels it.
                        if (key != null) {
                            HttpTaskHandler.getInstance().finishTask(key, call);
                        }
                        if (call.isCanceled()) {
                            return;
                        }
                        Object value = null;
                        boolean parsed = ok;
                        if (ok) {
                            try {
                                value = callback.parse(body);
                            } catch (RuntimeException e) {
                                parsed = false;
                            }
                        }
                        if (parsed) {
                            callback.onSuccess(value);
                        } else {
                            callback.onFailure(ok ? NO_STATUS : code,
                                    ok ? "bad response" : message);
                        }
                        callback.onFinish();
                    }
                });
            }
        });
    }
}
