/*
 * Process-wide singleton that supplies device and app identifiers. Its constructor runs once and
 * works in a set order: it reads and sets the first-launch flag in shared preferences, draws a
 * fresh random GUID, then starts a fingerprint lookup. The other getters read Build, DeviceUtils,
 * the clock or fixed strings.
 */
package com.iqiyi.lemon.service.systeminfo;

import android.content.SharedPreferences;
import android.os.Build;

import com.iqiyi.lemon.app.LemonApplication;
import com.velreren.security.fingerprint.FingerPrintManager;

import java.util.UUID;

import org.velreren.context.utils.DeviceUtils;
import org.velreren.video.module.fingerprint.exbean.FingerPrintCallBack;

public class SystemInfoService {
    private static final String TAG = "SystemInfoService";

    private static SystemInfoService instance = null;

    private boolean isFirstLaunch = false;
    private static final String FIRST_LAUNCH_FLAG_KEY = "firstLaunch";

    /**
     * The constructor replaces this value through refreshGuid, so each process gets a new GUID
     * that stays fixed until the process ends.
     */
    private String guid = UUID.randomUUID().toString();

    /**
     * Stays empty if the lookup throws, or until a value arrives.
     */
    private String fingerPrint = "";

    /**
     * Synchronized so that concurrent first calls build only one instance, which keeps the
     * first-launch preference write to one per process.
     */
    public static synchronized SystemInfoService getInstance() {
        if (instance == null) {
            instance = new SystemInfoService();
        }
        return instance;
    }

    private SystemInfoService() {
        refreshLaunchFlag();
        refreshGuid();
        refreshFingerPrint();
    }

    /**
     * 使用的是qyid
     */
    public String getDeviceId() {
        return getQyidV2();
    }

    public String getDeviceName() {
        // Joins manufacturer and model with a hyphen; for example, "acme" and "X1" give "acme-X1".
        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public String getQyidV2() {
        return DeviceUtils.getQyIdV2(LemonApplication.getInstance());
    }

    private void refreshFingerPrint() {
        try {
            // Takes the returned value at once. onSuccess may overwrite it later when the request
            // completes, while onFailed keeps the current value.
            fingerPrint = FingerPrintManager.getInstance().getCachedFingerPrintOrDoRequest(LemonApplication.getInstance(),
                    new FingerPrintCallBack() {
                        @Override
                        public void onSuccess(String dfp) {
                            fingerPrint = dfp;
                        }

                        @Override
                        public void onFailed(String msg) {
                        }
                    });
        } catch (Exception e) {
            // Failures are only printed, leaving fingerPrint unchanged.
            e.printStackTrace();
        }
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getMkey() {
        return "YOUR_MKEY";
    }

    public String getPlatformCode() {
        return "02023501010000000000";
    }

    private String getLaunchFlag() {
        return LemonApplication.getInstance().getSharedPreferences().getString(FIRST_LAUNCH_FLAG_KEY, "0");
    }

    private void refreshLaunchFlag() {
        // A missing key reads as "0", so the first instance built after the preference is cleared
        // sees a first launch.
        isFirstLaunch = getLaunchFlag().equals("0");
        if (isFirstLaunch) {
            SharedPreferences sharedPreferences = LemonApplication.getInstance().getSharedPreferences();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(FIRST_LAUNCH_FLAG_KEY, "1");
            // commit writes synchronously, so the flag is stored before the constructor continues.
            // Later processes then read "1" and report false.
            editor.commit();
        }
    }

    /**
     * Reflects only the value read when the singleton was built; it does not change for the rest
     * of the process.
     */
    public boolean isFirstLaunch() {
        return isFirstLaunch;
    }

    public String getGuid() {
        return guid;
    }

    private void refreshGuid() {
        guid = UUID.randomUUID().toString();
    }

    public long getTimestamp() {
        // Returns wall-clock milliseconds; ThreadPool appends this value to thread names.
        return System.currentTimeMillis();
    }

    public String getAppVersion() {
        return "1.3.0";
    }

    public String getChannelName() {
        return "Wandoujia_store";
    }
}
