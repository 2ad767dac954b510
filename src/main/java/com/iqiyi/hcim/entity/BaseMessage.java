package com.iqiyi.hcim.entity;

import java.util.UUID;

/**
 * A chat message: its id, sender, receiver, body, type, whether it is private or to a group, and
 * its time. A new message gets a fresh id and the current time.
 */
public class BaseMessage {

    public enum Type {
        TEXT,
        IMAGE,
        AUDIO,
        VIDEO,
        CUSTOM
    }

    public enum SessionType {
        PRIVATE,
        GROUP
    }

    protected String mId;
    private String from;
    private String to;
    private String body;
    private Type type = Type.TEXT;
    private SessionType sessionType = SessionType.PRIVATE;
    private long date;
    private boolean fromCloudStore;

    public BaseMessage(String body) {
        this.mId = UUID.randomUUID().toString().replace("-", "");
        this.body = body;
        this.date = System.currentTimeMillis();
    }

    public String getMessageId() {
        return mId;
    }

    public BaseMessage setMessageId(String messageId) {
        this.mId = messageId;
        return this;
    }

    public String getFrom() {
        return from;
    }

    public BaseMessage setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getTo() {
        return to;
    }

    public BaseMessage setTo(String to) {
        this.to = to;
        return this;
    }

    public String getBody() {
        return body;
    }

    public Type getType() {
        return type;
    }

    public BaseMessage setType(Type type) {
        this.type = type;
        return this;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public BaseMessage setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
        return this;
    }

    public long getDate() {
        return date;
    }

    public BaseMessage setDate(long date) {
        this.date = date;
        return this;
    }

    /**
     * Whether the message came from the history store rather than live from the connection.
     */
    public boolean isFromCloudStore() {
        return fromCloudStore;
    }

    public BaseMessage setFromCloudStore(boolean fromCloudStore) {
        this.fromCloudStore = fromCloudStore;
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + mId + ", from=" + from + ", to=" + to
                + ", type=" + type + ", body=" + body + "}";
    }
}
