/* Stand-in for the KF5 help-desk SDK (not served): null-safe reads of org.json responses. */
package com.kf5.sdk.system.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SafeJson {

    /** The object, or null when the text is not a JSON object. */
    public static JSONObject parseObj(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    /** The int under key, or -1 when the object or the key is missing. */
    public static int safeInt(JSONObject object, String key) {
        return object == null ? -1 : object.optInt(key, -1);
    }

    /** The object under key, or null when the object or the key is missing. */
    public static JSONObject safeObject(JSONObject object, String key) {
        return object == null ? null : object.optJSONObject(key);
    }
}
