/*
 * Action codes for danmaku requests: a single query code, 101, and a 701–707 series for message,
 * server, session and user-conflict events.
 */
package org.velreren.video.module.action.danmaku;

public final class IDanmakuAction {
    public static final int ACTION_DANMAKU_GET_ISENABLE = 101;
    public static final int ACTION_ON_MESSAGE_RECEIVE = 701;
    public static final int ACTION_ON_MESSAGE_SENT = 702;
    public static final int ACTION_ON_SERVER_CONNECTED = 704;
    public static final int ACTION_ON_SERVER_DISCONNECTED = 705;
    public static final int ACTION_ON_SESSION_UPDATE = 706;
    public static final int ACTION_USER_CONFLICT = 707;
}
