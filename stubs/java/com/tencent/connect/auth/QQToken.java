/* Plain stand-in for the QQ open SDK (not served): no QQ app is on the device, so each request answers with an error. */
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    public String accessToken;
    public String expiresIn;
    public String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
