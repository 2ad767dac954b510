package com.iqiyi.pushsdk.pingback;

/**
 * One push message to report: its message id, the channel code of the pingback scheme
 * (1 iqiyi, 2 xiaomi, 3 huawei, 4 oppo, 5 vivo) and the message itself.
 */
public class PingBackEntity {

    private final String msgId;
    private final String sdkType;
    private final String message;

    public PingBackEntity(String msgId, String sdkType, String message) {
        this.msgId = msgId;
        this.sdkType = sdkType;
        this.message = message;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSdkType() {
        return sdkType;
    }

    public String getMessage() {
        return message;
    }
}
