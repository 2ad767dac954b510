package com.iqiyi.lemon.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.provider.Settings;

import com.iqiyi.lemon.app.LemonApplication;

public class DeviceUtil {

    /**
     * The app's label as the launcher shows it.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static boolean isMIUIRom() {
        return RomUtil.isMiui();
    }

    /**
     * Opens the system settings page of this app, where the user can grant permissions.
     */
    public static void toSystemSetting() {
        Context context = LemonApplication.getInstance();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
