package com.iqiyi.commom.consts;

public class DataConst {

    /**
     * A message handed straight to the app, or one shown as a notification by the channel.
     */
    public enum MessageType {
        MESSAGE_TYPE_PASS_THROUGH,
        MESSAGE_TYPE_NOTIFICATION
    }
}
