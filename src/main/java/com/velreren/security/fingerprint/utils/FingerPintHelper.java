/*
 * Process-wide flag in one volatile field, false until setIsUseBackUpIp is called;
 * DFPDNSPolicyImpl reads it on each lookup.
 */
package com.velreren.security.fingerprint.utils;

/**
 * 请求设备指纹时是否改用备用IP
 */
public class FingerPintHelper {

    private static volatile boolean useBackUpIp;

    private FingerPintHelper() {
    }

    public static void setIsUseBackUpIp(boolean isUseBackUpIp) {
        useBackUpIp = isUseBackUpIp;
    }

    public static boolean isUseBackUpIp() {
        return useBackUpIp;
    }
}
