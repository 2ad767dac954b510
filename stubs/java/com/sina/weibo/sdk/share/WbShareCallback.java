/* Plain stand-in for the Weibo SDK (not served): no Weibo app is on the device, so a share or a sign-in fails. */
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
