/*
 * Turns null into an empty string so callers need no null checks.
 */
package com.iqiyi.commom.utils;

public class DataUtil {

    public static String getNotNullString(String str) {
        return str == null ? "" : str;
    }
}
