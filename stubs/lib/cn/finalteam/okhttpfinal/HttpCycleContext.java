/* Stand-in for the okhttpfinal library (not served): the members the app calls, on OkHttp 3. */
package cn.finalteam.okhttpfinal;

/** Something whose requests are cancelled together, under one key. */
public interface HttpCycleContext {
    String getHttpTaskKey();
}
