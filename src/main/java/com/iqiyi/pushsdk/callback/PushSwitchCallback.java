package com.iqiyi.pushsdk.callback;

/**
 * Told whether the push switch the user set was stored.
 */
public interface PushSwitchCallback {

    void onResult(boolean success);
}
