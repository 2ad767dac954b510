package org.velreren.basecore.utils;

/**
 * Text helpers of the base library.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
