/*
 * Maps a short category name such as "Camera" or "Storage" to one Android runtime permission, then
 * checks or requests it for the app. getSystemPermission does the mapping; checkSystemPermission
 * and both requestSystemPermission overloads go through it and stop early when the category is
 * unknown. hasSelfPermission performs the actual check, and the private requestPermission
 * overloads call it before asking through an Activity or a support Fragment. Below API 23 (M),
 * checks always report granted and requests and the settings call do nothing.
 */
package com.iqiyi.lemon.service.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.utils.DeviceUtil;
import com.iqiyi.lemon.utils.StringUtil;

public class PermissionService {
    private static final String TAG = PermissionService.class.getName();
    private static PermissionService instance;
    public static final int REQUESTCODE = 100;

    /**
     * Lazily creates the single shared instance on first use; the class holds no other state.
     */
    public static PermissionService getInstance() {
        if (instance == null) {
            synchronized (PermissionService.class) {
                if (instance == null) {
                    instance = new PermissionService();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for an unknown category or a denied permission, and true when granted or when
     * running below API 23.
     */
    public boolean checkSystemPermission(String permisionCategory) {
        QiyiLog.d(TAG, ": checkSystemPermission permision=" + permisionCategory);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissionName = getSystemPermission(permisionCategory);
            if (StringUtil.isEmpty(permissionName)) {
                Log.d(TAG, ": checkSystemPermission permissionName isEmpty");
                return false;
            }
            // The check uses the application context, so it does not depend on any Activity being
            // alive.
            boolean hasSystemPermission = hasSelfPermission(LemonApplication.getInstance().getApplicationContext(), permissionName);
            if (!hasSystemPermission) {
                Log.e(TAG, "Current checkIfWriteSettingGranted:" + (!hasSystemPermission));
                return false;
            }
        }
        return true;
    }

    /**
     * The result arrives in the activity's onRequestPermissionsResult with request code
     * REQUESTCODE (100). A null activity or an unknown category does nothing.
     */
    public void requestSystemPermission(Activity activity, String permisionCategory) {
        Log.d(TAG, ": requestSystemPermission permision=" + permisionCategory);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissionName = getSystemPermission(permisionCategory);
            if (StringUtil.isEmpty(permissionName)) {
                Log.d(TAG, ": requestSystemPermission permissionName isEmpty");
                return;
            }

            if (activity != null) {
                requestPermission(activity, permisionCategory, permissionName);
            }
        }
    }

    /**
     * Same as the Activity overload, except the result is delivered to the fragment's own
     * onRequestPermissionsResult.
     */
    public void requestSystemPermission(final Fragment fragment, String permisionCategory) {
        Log.d(TAG, ": requestSystemPermission permision=" + permisionCategory);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissionName = getSystemPermission(permisionCategory);
            if (StringUtil.isEmpty(permissionName)) {
                Log.d(TAG, ": requestSystemPermission permissionName isEmpty");
                return;
            }

            if (fragment != null) {
                requestPermission(fragment, permisionCategory, permissionName);
            }
        }
    }

    /**
     * The category is only logged; DeviceUtil.toSystemSetting is called whatever the category, and
     * only on API 23 and above.
     */
    public void openSystemPermissionSetting(String permisionCategory) {
        Log.d(TAG, ": openSystemPermissionSetting permision=" + permisionCategory);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DeviceUtil.toSystemSetting();
        }

    }

    /**
     * Unknown categories leave the name empty, which the callers test with StringUtil.isEmpty.
     * "Album" and "Storage" both map to WRITE_EXTERNAL_STORAGE. A null category throws
     * NullPointerException at the first equals call.
     */
    private String getSystemPermission(String permisionCategory) {
        QiyiLog.d(TAG, ": checkSystemPermission permision=" + permisionCategory);
        String permissionName = "";
        if (permisionCategory.equals("Microphone")) {
            permissionName = Manifest.permission.RECORD_AUDIO;
        } else if (permisionCategory.equals("Album")) {
            permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (permisionCategory.equals("Location")) {
            permissionName = Manifest.permission.ACCESS_COARSE_LOCATION;
        } else if (permisionCategory.equals("Storage")) {
            permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else if (permisionCategory.equals("Phone")) {
            permissionName = Manifest.permission.READ_PHONE_STATE;
        } else if (permisionCategory.equals("Camera")) {
            permissionName = Manifest.permission.CAMERA;
        }
        return permissionName;
    }

    /**
     * Any exception during the check is printed and the method returns false, so a failing check
     * counts as not granted.
     */
    private boolean hasSelfPermission(Context context, String permissionName) {
        QiyiLog.d(TAG, ": hasSelfPermission permision=" + permissionName);
        boolean result = false;
        try {
            // On MIUI the check goes through PermissionChecker with the Binder calling pid and
            // uid; outside an incoming binder call these are this process's own ids. Other ROMs
            // check against Process.myPid and myUid directly.
            if (DeviceUtil.isMIUIRom()) {
                result = (PermissionChecker.checkPermission(context, permissionName, Binder.getCallingPid(), Binder.getCallingUid(), context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            } else {
                result = (context.checkPermission(permissionName, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        QiyiLog.d(TAG, ": hasSelfPermission hasPermission=" + (result));
        return result;
    }

    /**
     * Does nothing if the permission is already granted. Both rationale branches issue the same
     * single-permission request; the branch only changes the log line.
     */
    private void requestPermission(Activity activity, String permisionCategory, String permission) {
        QiyiLog.d(TAG, ": requestPermission permision=" + (permission));
        boolean hasPermission = hasSelfPermission(LemonApplication.getInstance().getApplicationContext(), permission);
        if (!hasPermission) {
            boolean showRequestRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            if (!showRequestRationale) {
                QiyiLog.d(TAG, ": requestPermission shouldShowRequestPermissionRationale false");
                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUESTCODE);
            } else {
                QiyiLog.d(TAG, ": requestPermission shouldShowRequestPermissionRationale true");
                ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUESTCODE);
            }
        }
    }

    /**
     * Fragment counterpart of the Activity version; the rationale query and the request both go
     * through the fragment.
     */
    private void requestPermission(final Fragment fragment, String permisionCategory, String permission) {
        QiyiLog.d(TAG, ": requestPermission permision=" + (permission));
        boolean hasPermission = hasSelfPermission(LemonApplication.getInstance().getApplicationContext(), permission);
        if (!hasPermission) {
            boolean showRequestRationale = fragment.shouldShowRequestPermissionRationale(permission);
            if (!showRequestRationale) {
                QiyiLog.d(TAG, ": requestPermission shouldShowRequestPermissionRationale false");
                fragment.requestPermissions(new String[]{permission}, REQUESTCODE);
            } else {
                QiyiLog.d(TAG, ": requestPermission shouldShowRequestPermissionRationale true");
                fragment.requestPermissions(new String[]{permission}, REQUESTCODE);
            }
        }
    }


}
