package org.velreren.context.utils;

import android.content.Context;

/**
 * Which app of the family is running.
 */
public class ApkInfoUtil {

    /**
     * True when the running package is one of the com.iqiyi apps.
     */
    public static boolean isQiyiPackage(Context context) {
        return context != null && context.getPackageName().startsWith("com.iqiyi.");
    }
}
