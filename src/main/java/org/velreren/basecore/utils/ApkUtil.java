package org.velreren.basecore.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * Facts about the installed app.
 */
public class ApkUtil {

    /**
     * The versionName of the app's manifest, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
