/* Stand-in for the okhttpfinal library (not served): the members the app calls, on OkHttp 3. */
package cn.finalteam.okhttpfinal;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import com.alibaba.fastjson.JSON;

/**
 * Callback of one request, called on the main thread: onStart, then onSuccess with the body parsed
 * as T (a fastjson JSONObject, or the String itself) or onFailure, then onFinish.
 */
public class BaseHttpRequestCallback<T> {
    public void onStart() {
    }

    protected void onSuccess(T t) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onFinish() {
    }

    /** Parses the body into the type argument that the subclass gives. */
    @SuppressWarnings("unchecked")
    T parse(String body) {
        Type type = String.class;
        for (Class<?> c = getClass(); c != null && c != BaseHttpRequestCallback.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType
                    && ((ParameterizedType) superType).getRawType() == BaseHttpRequestCallback.class) {
                type = ((ParameterizedType) superType).getActualTypeArguments()[0];
                break;
            }
        }
        if (type == String.class || type == Object.class) {
            return (T) body;
        }
        return JSON.parseObject(body, type);
    }
}
