/*
 * Keeps primary-device info, online and trusted device lists, the current device, a
 * password-change callback and two verification values in one process-wide instance, so separate
 * screens share them. Fields are plain and unsynchronized and start as null or 0 until a setter
 * runs; they live only as long as the process.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;

/**
 * 主设备、在线设备和验证状态的内存缓存
 */
public class MdeviceCache {

    /**
     * Created eagerly when the class loads, so get needs no null check or locking.
     */
    private static final MdeviceCache INSTANCE = new MdeviceCache();

    private MdeviceInfo mdeviceInfo;
    private OnlineDeviceInfo onlineDeviceInfo;
    private OnlineDeviceInfo trustDevices;
    private OnlineDeviceInfo.Device currentDevice;
    private ModifyPwdCall modifyPwdCall;
    private String setMdeviceType;
    /**
     * Starts at 0 until setVerifyPhone is called.
     */
    private int verifyPhone;

    private MdeviceCache() {
    }

    /**
     * Always returns the same instance.
     */
    public static MdeviceCache get() {
        return INSTANCE;
    }

    public MdeviceInfo getMdeviceInfo() {
        return mdeviceInfo;
    }

    public void setMdeviceInfo(MdeviceInfo mdeviceInfo) {
        this.mdeviceInfo = mdeviceInfo;
    }

    public OnlineDeviceInfo getOnlineDeviceInfo() {
        return onlineDeviceInfo;
    }

    public OnlineDeviceInfo getTrustDevices() {
        return trustDevices;
    }

    public OnlineDeviceInfo.Device getCurrentDevice() {
        return currentDevice;
    }

    public void setModifyPwdCall(ModifyPwdCall modifyPwdCall) {
        this.modifyPwdCall = modifyPwdCall;
    }

    /**
     * "1" 为更换主设备，其他为设置主设备
     */
    public String getSetMdeviceType() {
        // Null until assigned, and by the rule above any value other than "1", including null,
        // means setting the primary device.
        return setMdeviceType;
    }

    /**
     * 当前验证手机的用途，见 PhoneVerifySmsCodeUI
     */
    public int getVerifyPhone() {
        return verifyPhone;
    }

    public void setVerifyPhone(int verifyPhone) {
        this.verifyPhone = verifyPhone;
    }
}
