package com.iqiyi.hwpush.parser;

import com.iqiyi.commom.data.PushMessageEntity;
import com.iqiyi.commom.parser.MessageParser;

import org.json.JSONArray;

/**
 * Huawei hands a notification's extras over as a JSON array of key-value objects; the message is
 * the value of "content" (the last one, as HWPushTransferActivity reads it).
 */
public class HwNotificationMessageParser extends MessageParser {

    @Override
    public PushMessageEntity parseMessageEntity(String source) {
        try {
            JSONArray array = new JSONArray(source);
            String content = "";
            for (int i = 0; i < array.length(); i++) {
                content = array.getJSONObject(i).optString("content", content);
            }
            return super.parseMessageEntity(content);
        } catch (Exception e) {
            return super.parseMessageEntity(source);
        }
    }
}
