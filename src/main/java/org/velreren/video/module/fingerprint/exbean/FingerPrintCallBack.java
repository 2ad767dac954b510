package org.velreren.video.module.fingerprint.exbean;

/**
 * Result of a device fingerprint request.
 */
public interface FingerPrintCallBack {

    void onSuccess(String fingerPrint);

    void onFailed(String error);
}
