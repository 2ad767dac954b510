/*
 * Immutable holder for a fingerprint, its expiry and its ttl, all kept as the strings given, with
 * no parsing or checking. toString labels the fingerprint dfp and the expiry expireAt.
 */
package com.velreren.security.fingerprint.entity;

/**
 * 设备指纹及其有效期：expireAt 为过期时刻（毫秒），ttl 为有效秒数
 */
public class FingerPrintData implements DFPAbstractEntity {

    private final String fingerPrint;
    private final String expireTime;
    private final String ttl;

    /**
     * No null checks, so any value is accepted.
     */
    public FingerPrintData(String fingerPrint, String expireTime, String ttl) {
        this.fingerPrint = fingerPrint;
        this.expireTime = expireTime;
        this.ttl = ttl;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public String getTtl() {
        return ttl;
    }

    @Override
    public String toString() {
        return "FingerPrintData{dfp=" + fingerPrint + ", expireAt=" + expireTime + ", ttl=" + ttl + "}";
    }
}
