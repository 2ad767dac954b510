package com.iqiyi.commom.data;

/**
 * A push message as far as the SDK reads it: its message id ("" when it has none).
 */
public class PushMessageEntity {

    private final String id;

    public PushMessageEntity(String id) {
        this.id = id == null ? "" : id;
    }

    public String getId() {
        return id;
    }
}
