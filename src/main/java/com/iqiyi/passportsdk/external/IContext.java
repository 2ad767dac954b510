/*
 * Lets the SDK take device identifiers, locale, agent type, location and crypto helpers from the
 * host app instead of gathering them itself. Most methods are getters for the host to implement;
 * the two Qdsc methods take input data and return a derived string.
 */
package com.iqiyi.passportsdk.external;

import android.support.v4.util.Pair;

import java.util.Map;

/**
 * 接入方提供的设备、环境和加密信息
 */
public interface IContext {

    String getAgentType();

    String getAgentTypeForH5();

    String getApp_lm();

    String getLang();

    String getDeviceId();

    String getQyidv2();

    String getPtid();

    String getDfp();

    String getEnvinfo();

    String getIMEI();

    String getMacAddress();

    String getOpenUDID();

    String getPingbackPlatform();

    String getUnionApp();

    /**
     * RSA 公钥的 modulus（十进制），用于加密密码、手机号等字段
     */
    String getRSAModulus();

    String getQdsc(String encryptData);

    String getQdscAndQdec(String data);

    /**
     * first 为纬度，second 为经度
     */
    Pair<String, String> getGPSInfo();

    Map<String, String> getNetworkSecurityParams();
}
