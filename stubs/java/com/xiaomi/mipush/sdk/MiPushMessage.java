/*
 * Stand-in for the Xiaomi push SDK's message: its content.
 */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
