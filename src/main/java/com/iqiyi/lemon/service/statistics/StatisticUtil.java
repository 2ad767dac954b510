package com.iqiyi.lemon.service.statistics;

import android.os.Build;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.utils.DensityUtil;
import com.iqiyi.lemon.utils.MD5Util;

import java.util.Random;

/**
 * The common values of every statistic entry, read at the moment an entry is built.
 */
public class StatisticUtil {

    private static final Random random = new Random();

    /**
     * A new event id, unique to one page view.
     */
    public static String getCe() {
        return MD5Util.string2MD5(getU() + "_" + System.nanoTime() + "_" + random.nextLong());
    }

    /** Device id. */
    public static String getU() {
        return SystemInfoService.getInstance().getDeviceId();
    }

    /** Passport user id; empty when logged out. */
    public static String getPu() {
        return PassportService.getInstance().isLogin() ? checkNull(PassportService.getInstance().getUserId()) : "";
    }

    /** User kind: -1 logged out, 0 logged in. */
    public static String getHu() {
        return PassportService.getInstance().isLogin() ? "0" : "-1";
    }

    /** A random number; with stime it makes the entry's id. */
    public static String getRn() {
        return String.valueOf(Math.abs(random.nextInt()));
    }

    public static String getP1() {
        return SystemInfoService.getInstance().getPlatformCode();
    }

    public static String getV() {
        return SystemInfoService.getInstance().getAppVersion();
    }

    public static String getDfp() {
        return SystemInfoService.getInstance().getFingerPrint();
    }

    /** Session id: one a process. */
    public static String getDe() {
        return SystemInfoService.getInstance().getGuid();
    }

    public static String getStime() {
        return String.valueOf(SystemInfoService.getInstance().getTimestamp());
    }

    public static String getIqid() {
        return SystemInfoService.getInstance().getQyidV2();
    }

    public static String getBiqid() {
        return SystemInfoService.getInstance().getDeviceId();
    }

    public static String getMkey() {
        return SystemInfoService.getInstance().getMkey();
    }

    public static String getOS() {
        return Build.VERSION.RELEASE;
    }

    /** Screen resolution, width*height in pixels. */
    public static String getRe() {
        LemonApplication app = LemonApplication.getInstance();
        return DensityUtil.getScreenOriginalWidth(app) + "*" + DensityUtil.getScreenOriginalHeight(app);
    }

    /** The system's build id. */
    public static String getRid() {
        return Build.ID;
    }

    public static String checkNull(String value) {
        return value == null ? "" : value;
    }
}
