/*
 * A null-safe emptiness check; a whitespace-only string counts as non-empty.
 */
package org.velreren.android.pingback.internal.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
