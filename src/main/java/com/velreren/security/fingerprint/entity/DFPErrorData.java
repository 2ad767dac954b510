/*
 * Wraps one error message unchanged; toString shows it inside DFPErrorData{...}, so a null message
 * prints as null.
 */
package com.velreren.security.fingerprint.entity;

/**
 * 设备指纹接口返回的错误
 */
public class DFPErrorData implements DFPAbstractEntity {

    private final String errorMsg;

    public DFPErrorData(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "DFPErrorData{" + errorMsg + "}";
    }
}
