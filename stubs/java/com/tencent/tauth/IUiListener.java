/* Plain stand-in for the QQ open SDK (not served): no QQ app is on the device, so each request answers with an error. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
