/*
 * Callback contract that receives one decoded PushPacket.PushMessage per call.
 */
package com.iqiyi.pushservice;

import com.iqiyi.impushservice.proto.nano.PushPacket;

public interface IPushMessageHandler {

    void dispatchMessage(PushPacket.PushMessage message);

}
