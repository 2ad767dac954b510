package com.iqiyi.lemon.utils;

import android.os.Build;

/**
 * Tells the vendor ROMs apart whose status bars need their own calls, by the device maker.
 */
public class RomUtil {

    public static boolean isMiui() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isOppo() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return "Meizu".equalsIgnoreCase(Build.MANUFACTURER) || (Build.DISPLAY != null && Build.DISPLAY.contains("Flyme"));
    }

    public static boolean isVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
