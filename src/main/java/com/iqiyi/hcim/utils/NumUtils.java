package com.iqiyi.hcim.utils;

public class NumUtils {

    /**
     * The number in the text, or 0 when there is none.
     */
    public static long parseLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0L;
        }
    }
}
