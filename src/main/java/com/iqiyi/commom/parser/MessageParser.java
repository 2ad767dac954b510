package com.iqiyi.commom.parser;

import com.iqiyi.commom.data.PushMessageEntity;

import org.json.JSONObject;

/**
 * Reads a push message: a JSON object whose "id" is the message id. Anything else gives an
 * entity without id.
 */
public class MessageParser {

    public PushMessageEntity parseMessageEntity(String source) {
        try {
            return new PushMessageEntity(new JSONObject(source).optString("id"));
        } catch (Exception e) {
            return new PushMessageEntity("");
        }
    }
}
