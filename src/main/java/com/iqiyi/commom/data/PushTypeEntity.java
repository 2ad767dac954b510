package com.iqiyi.commom.data;

import com.iqiyi.commom.parser.MessageParser;
import com.iqiyi.pushservice.PushType;

/**
 * How one channel is handled: its channel number, its bit in the channel masks of the pingbacks,
 * and the parsers of its pass-through and notification messages.
 */
public class PushTypeEntity {

    private final PushType pushType;
    private final int channel;
    private final int bitPush;
    private final MessageParser passThroughParser;
    private final MessageParser notificationParser;

    public PushTypeEntity(PushType pushType, int channel, int bitPush, MessageParser passThroughParser, MessageParser notificationParser) {
        this.pushType = pushType;
        this.channel = channel;
        this.bitPush = bitPush;
        this.passThroughParser = passThroughParser;
        this.notificationParser = notificationParser;
    }

    public PushType getPushType() {
        return pushType;
    }

    public int getChannel() {
        return channel;
    }

    public int getBitPush() {
        return bitPush;
    }

    public MessageParser getPassThroughParser() {
        return passThroughParser;
    }

    public MessageParser getNotificationParser() {
        return notificationParser;
    }
}
