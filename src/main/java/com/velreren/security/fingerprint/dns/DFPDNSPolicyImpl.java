/*
 * Resolver hook for fingerprint requests: when FingerPintHelper's backup flag is on, it answers
 * with the first cached cloud IP, otherwise with null.
 */
package com.velreren.security.fingerprint.dns;

import android.content.Context;

import com.velreren.security.fingerprint.utils.FingerPintHelper;
import com.velreren.security.fingerprint.utils.FingerPrintUtils;

import java.util.List;

import org.velreren.net.httpengine.IDnsPolicy;

/**
 * 设备指纹请求的域名解析：使用备用IP时取缓存的IP，否则交给系统解析
 */
public class DFPDNSPolicyImpl implements IDnsPolicy {

    private final Context context;

    public DFPDNSPolicyImpl(Context context) {
        this.context = context;
    }

    @Override
    public String getIpAddressByHostName(String hostName) {
        if (!FingerPintHelper.isUseBackUpIp()) {
            return null;
        }
        List<String> ips = FingerPrintUtils.getCloudIp();
        // getCloudIp returns a copy, so the list cannot change between the empty check and get(0).
        return ips.isEmpty() ? null : ips.get(0);
    }
}
