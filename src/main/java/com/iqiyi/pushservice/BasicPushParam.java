package com.iqiyi.pushservice;

import java.util.HashMap;

/**
 * What KPush needs to know of the app: its push app id, version, device id, package, business,
 * platform, and the hosts of the own long connection ("connector", "api", "history").
 */
public class BasicPushParam {

    private final int appId;
    private final String appVer;
    private final String deviceId;
    private final String packageName;
    private final String business;
    private final int platform;
    private HashMap<String, String> hostMap;

    public BasicPushParam(int appId, String appVer, String deviceId, String packageName, String business, int platform) {
        this.appId = appId;
        this.appVer = appVer;
        this.deviceId = deviceId;
        this.packageName = packageName;
        this.business = business;
        this.platform = platform;
    }

    public int getAppId() {
        return appId;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getBusiness() {
        return business;
    }

    public int getPlatform() {
        return platform;
    }

    public HashMap<String, String> getHostMap() {
        return hostMap;
    }

    public void setHostMap(HashMap<String, String> hostMap) {
        this.hostMap = hostMap;
    }
}
