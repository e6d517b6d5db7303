/* Stand-in for the okhttpfinal library (not served): the members the app calls, on OkHttp 3. */
package cn.finalteam.okhttpfinal;

import java.util.ArrayList;
import java.util.List;

/** Form fields of one request, tied to the context that owns the request. */
public class RequestParams {
    final HttpCycleContext httpCycleContext;
    final List<String[]> formParams = new ArrayList<>();

    public RequestParams() {
        this(null);
    }

    public RequestParams(HttpCycleContext httpCycleContext) {
        this.httpCycleContext = httpCycleContext;
    }

    public void addFormDataPart(String key, String value) {
        if (key != null && value != null) {
            formParams.add(new String[]{key, value});
        }
    }

    public void addFormDataPart(String key, int value) {
        addFormDataPart(key, String.valueOf(value));
    }
}
