/*
 * Stand-in for the Oppo push SDK's callback: the result of registering (0 is success).
 */
package com.coloros.mcssdk.callback;

public interface PushCallback {

    void onRegister(int responseCode, String registerId);
}
