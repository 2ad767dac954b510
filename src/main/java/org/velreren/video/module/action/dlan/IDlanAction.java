/*
 * Action codes for the dlan module in two series: 100–107 for setup and setter requests, 500–523
 * for queries, activity lifecycle, key events and cast devices. Numbers recur across action
 * classes; for example, 101 is also IDanmakuAction.ACTION_DANMAKU_GET_ISENABLE and
 * IDownloadServiceAction.ACTION_DOWNLOAD_GET_FEEDBACK_LIST, so a bare number does not tell which
 * class it came from.
 */
package org.velreren.video.module.action.dlan;

public final class IDlanAction {
    public static final int ACTINO_INIT_DLAN_PLAYCONTROLLER = 100;
    public static final int ACTINO_ON_TOUCHEVENT = 101;
    public static final int ACTION_BROADCAST_EVENT = 106;
    public static final int ACTION_GET_DLAN_AID = 503;
    public static final int ACTION_GET_DLAN_TVID = 504;
    public static final int ACTION_GET_IS_DLAN = 502;
    public static final int ACTION_GET_QIMO_CTYPE = 501;
    public static final int ACTION_HAS_DLNA_DEVICES = 515;
    public static final int ACTION_HAS_QIMO_DEVICES = 522;
    public static final int ACTION_HAS_VIP_CAST_DEVICES = 518;
    public static final int ACTION_IS_DLAN_PUSH = 500;
    public static final int ACTION_IS_DONGLE_DEVICE = 521;
    public static final int ACTION_KEY_BACK_EVENT = 507;
    public static final int ACTION_KEY_VOLUME_CHANGE = 508;
    public static final int ACTION_NEED_UPDATE_UI = 505;
    public static final int ACTION_NOTIFY_AD_PLAY_STATUS_CHANGED = 523;
    /**
     * The lifecycle codes run resume 509, pause 510, stop 511 and destroy 512, with the activity
     * result at 520.
     */
    public static final int ACTION_ON_ACTIVITY_DESTROY = 512;
    public static final int ACTION_ON_ACTIVITY_PAUSE = 510;
    public static final int ACTION_ON_ACTIVITY_RESULT = 520;
    public static final int ACTION_ON_ACTIVITY_RESUME = 509;
    public static final int ACTION_ON_ACTIVITY_STOP = 511;
    public static final int ACTION_ON_EXIT_QIMO_PLAY = 514;
    public static final int ACTION_ON_PUSH_DLNA = 513;
    public static final int ACTION_RELEASE_TOKEN = 517;
    public static final int ACTION_REQUEST_CAST_TOKEN = 516;
    public static final int ACTION_SET_DATA = 107;
    public static final int ACTION_SET_ICONPLAY = 104;
    public static final int ACTION_SET_ISFROMDLANBUTTON = 105;
    public static final int ACTION_SET_ISPUSHASISANT = 103;
    public static final int ACTION_SET_QIMO = 102;
    public static final int ACTION_SHOW_DLAN = 506;
}
