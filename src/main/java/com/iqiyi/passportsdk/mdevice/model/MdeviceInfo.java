/*
 * Carries the two fields that MdeviceApi.getMdeviceInfo copies from the reply's data object.
 */
package com.iqiyi.passportsdk.mdevice.model;

import java.io.Serializable;

/**
 * 主设备信息：账号状态和本设备是否为主设备（device_state 为1）
 */
public class MdeviceInfo implements Serializable {

    public String account_state;
    public int device_state;
}
