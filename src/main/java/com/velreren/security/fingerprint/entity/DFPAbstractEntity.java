package com.velreren.security.fingerprint.entity;

/**
 * 设备指纹接口的结果：FingerPrintData 或 DFPErrorData
 */
public interface DFPAbstractEntity {
}
