/*
 * Holds one device name, null until set; the setter returns this so calls chain.
 */
package com.iqiyi.hcim.entity;

public class ImDevice {

    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public ImDevice setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }
}
