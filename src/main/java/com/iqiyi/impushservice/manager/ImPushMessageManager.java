/*
 * Builds PushPacket protobuf messages for the IM push channel and sends them through Connector.
 * sendPushAck and sendConnectMessage each validate required fields, fill a message object with
 * null strings replaced by getNotNullString, and wrap it in a PushOneMessage marked version 1.
 * They then serialize it and pass the bytes to sendMessage. Each returns false on failed
 * validation or on a send exception.
 */
package com.iqiyi.impushservice.manager;

import android.text.TextUtils;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.commom.utils.DataUtil;
import com.iqiyi.hcim.connector.Connector;
import com.iqiyi.impushservice.proto.nano.PushPacket;

/**
 * data 发送处理封装
 */
public class ImPushMessageManager {

    private static final String TAG = "ImPushMessageManager";

    /**
     * Returns false for null or empty data, and true only when sendData returns without throwing;
     * exceptions are logged, not rethrown.
     */
    private boolean sendMessage(byte[] data){
        if (data == null || data.length == 0){
            LogUtils.logd(TAG, "sendMessage data = null");
            return false;
        }

        boolean isSuccess = false;
        try {
            // Every packet from this class goes through sendData with the same first argument, 2.
            Connector.INSTANCE.sendData(2, data);
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.logd(TAG, "sendMessage Exception e = " + e);
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 下发反馈确认
     * @param pushToken 本次全局唯一标识
     * @param uid 当前uid
     * @param deviceId 当前deviceId
     */
    public boolean sendPushAck(String pushToken, long pushid, String uid, String deviceId) {
        // An empty token or a negative pushid is rejected before anything is built; pushid 0 is
        // accepted.
        if(TextUtils.isEmpty(pushToken) || pushid < 0) {
            LogUtils.logd(TAG, "sendPushAck pushToken empty");
            return false;
        }

        PushPacket.PushACK pushACK = new PushPacket.PushACK();
        pushACK.iPushToken = pushToken;
        pushACK.pushid = pushid;
        // uid and deviceId may be null and are normalized, so only pushToken is required here.
        pushACK.uid = DataUtil.getNotNullString(uid);
        pushACK.deviceid = DataUtil.getNotNullString(deviceId);

        PushPacket.PushOneMessage oneMsg = getNewPushOneMessage();
        oneMsg.setPushACK(pushACK);

        LogUtils.logd(TAG, "sendPushAck oneMessage = " + oneMsg.toString());

        return sendMessage(PushPacket.PushOneMessage.toByteArray(oneMsg));
    }

    /**
     * 发送初始化信息
     * @param uid 当前uid
     * @param deviceId 当前设备id
     * @param pushToken 当前推送标识
     * @param appId 当前业务方
     * @param appVersion 当前app版本
     * @param platform 平台信息
     * @param currentNet 当前网络类型
     * @return 发送结果是否成功
     */
    public boolean sendConnectMessage(String uid, String deviceId, String pushToken, int appId,
                                       String appVersion, int platform, int currentNet,
                                       long uploadLog, String channel) {

        // deviceId and pushToken are required; uid, appVersion and channel may be null and are
        // normalized below.
        if(TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(pushToken)) {
            LogUtils.logd(TAG, "sendConnectMessage deviceId empty");
            return false;
        }

        PushPacket.PushConnect connect = new PushPacket.PushConnect();
        connect.iPushToken = pushToken;
        connect.deviceid = deviceId;
        connect.appid = appId;
        connect.appVersion = DataUtil.getNotNullString(appVersion);
        connect.platform = platform;
        connect.network = currentNet;
        connect.channel = DataUtil.getNotNullString(channel);
        connect.uid = DataUtil.getNotNullString(uid);
        // extra is always sent as an empty string.
        connect.extra = "";

        PushPacket.PushOneMessage oneMsg = getNewPushOneMessage();
        oneMsg.setPushConnect(connect);
        LogUtils.logd(TAG, "sendConnectMessage oneMessage = " + oneMsg.toString());
        return sendMessage(PushPacket.PushOneMessage.toByteArray(oneMsg));
    }

    /**
     * Every outgoing wrapper is stamped with version 1; callers attach exactly one payload such as
     * an ACK or a connect.
     */
    private PushPacket.PushOneMessage getNewPushOneMessage() {
        PushPacket.PushOneMessage pushOneMessage = new PushPacket.PushOneMessage();
        pushOneMessage.version = 1;
        return pushOneMessage;
    }
}
