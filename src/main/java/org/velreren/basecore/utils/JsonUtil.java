package org.velreren.basecore.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reading JSON without exceptions.
 */
public class JsonUtil {

    /**
     * The text under the key, or "" when the object or the key is missing.
     */
    public static String readString(JSONObject obj, String key) {
        return obj == null ? "" : obj.optString(key, "");
    }

    /**
     * The array under the key, or null when the object or the key is missing.
     */
    public static JSONArray readArray(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONArray(key);
    }
}
