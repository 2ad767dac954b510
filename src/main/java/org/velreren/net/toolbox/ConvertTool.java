/*
 * Parses response text into a JSONObject, returning null for null or empty input, non-JSON text or
 * unparseable bytes.
 */
package org.velreren.net.toolbox;

import android.text.TextUtils;

import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应体转json，不是json时返回null
 */
public class ConvertTool {

    private ConvertTool() {
    }

    public static JSONObject convertToJSONObject(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return null;
        }
    }

    public static JSONObject convertToJSONObject(byte[] data, String charset) {
        if (data == null) {
            return null;
        }
        Charset cs;
        try {
            // An empty charset means UTF-8; an unknown or malformed name makes Charset.forName
            // throw, and the code falls back to UTF-8 as well.
            cs = Charset.forName(TextUtils.isEmpty(charset) ? "UTF-8" : charset);
        } catch (Exception e) {
            cs = Charset.forName("UTF-8");
        }
        return convertToJSONObject(new String(data, cs));
    }
}
