/*
 * Splits a URL query on ampersands and each pair on its first equals sign, decoding both sides
 * into an insertion-ordered map.
 */
package org.velreren.android.pingback.utils;

import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Text helpers of the pingback library.
 */
public class PingbackStringUtils {

    /**
     * The decoded parameters of a query string ("a=1&b=2"), in their order; empty for null.
     */
    public static Map<String, String> parseQueryParams(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.length() == 0) {
            return params;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            // Only the first equals sign splits, so "a=b=c" gives a -> "b=c", and a bare "b" gives
            // b -> empty.
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            // A repeated key keeps its first position but takes the last value.
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            // Malformed escapes such as "%zz" make the decoder throw, so the raw text is kept.
            return s;
        }
    }
}
