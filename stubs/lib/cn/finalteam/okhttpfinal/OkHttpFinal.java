/* Stand-in for the okhttpfinal library (not served): the members the app calls, on OkHttp 3. */
package cn.finalteam.okhttpfinal;

import okhttp3.OkHttpClient;

/** Holds the client that HttpRequest uses, set by init. */
public class OkHttpFinal {
    private static final OkHttpFinal INSTANCE = new OkHttpFinal();
    private OkHttpClient client;

    public static OkHttpFinal getInstance() {
        return INSTANCE;
    }

    public synchronized void init(OkHttpFinalConfiguration configuration) {
        client = configuration.client;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        return client;
    }
}
