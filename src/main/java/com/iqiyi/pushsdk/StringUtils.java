package com.iqiyi.pushsdk;

import java.net.URLDecoder;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * URL-decodes the text, so that a value goes into a query and into its signature in one and
     * the same plain form. Text that does not decode is returned as it is.
     */
    public static String decoding(String str) {
        if (isEmpty(str)) {
            return "";
        }
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (Exception e) {
            return str;
        }
    }
}
