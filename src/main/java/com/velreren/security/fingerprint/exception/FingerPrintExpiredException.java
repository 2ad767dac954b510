/*
 * Checked exception that carries only a message and no cause.
 */
package com.velreren.security.fingerprint.exception;

/**
 * 缓存的设备指纹已过期
 */
public class FingerPrintExpiredException extends Exception {

    public FingerPrintExpiredException(String message) {
        super(message);
    }
}
