/*
 * Base table of download action codes. Each value appears once, and the constants are listed
 * alphabetically rather than by value. The class is not final, so IDownloadAction can extend it
 * and expose these codes alongside its own. Values span 1–104 for core task, red-dot, switch and
 * count operations, 222–244 for further task and red-dot operations, and 300–305 for service-side
 * batch and reserve queries.
 */
package org.velreren.video.module.action.download;

public class IDownloadServiceAction {
    /**
     * The FROM_PARAM codes 49, 50 and 51 form one series; only 51, the TRANS variant, is not
     * deprecated.
     */
    @Deprecated
    public static final int ACTION_ADD_DOWNLOAD_FROM_PARAM = 49;
    /**
     * Deletion has an async form, 104, and a sync form, 222; ACTION_DEL_SINGLE_TASK at 102 is a
     * separate code.
     */
    public static final int ACTION_DEL_DOWNLOAD_TASK_ASYNC = 104;
    public static final int ACTION_DEL_DOWNLOAD_TASK_SYNC = 222;
    public static final int ACTION_DEL_SINGLE_TASK = 102;
    /**
     * Batch add likewise has an async form, 1, and a sync form, 26.
     */
    public static final int ACTION_DOWNLOAD_ADD_BATCH_ASYNC = 1;
    public static final int ACTION_DOWNLOAD_ADD_BATCH_SYNC = 26;
    @Deprecated
    public static final int ACTION_DOWNLOAD_ADD_ONE = 8;
    public static final int ACTION_DOWNLOAD_ADD_OR_REMOVE_SWITCH = 76;
    @Deprecated
    public static final int ACTION_DOWNLOAD_ADD_QSVDOWNLOAD_FROM_PARAM = 50;
    public static final int ACTION_DOWNLOAD_ADD_TRANS_DOWNLOAD_FROM_PARAM = 51;
    public static final int ACTION_DOWNLOAD_AUTO_START_TASK = 237;
    @Deprecated
    public static final int ACTION_DOWNLOAD_CANCEL_ADD_TASK = 42;
    /**
     * Red-dot codes are spread across 15, 52–54, 85 and 231–234, so a search by one numeric range
     * misses some of them.
     */
    public static final int ACTION_DOWNLOAD_CLEAR_MY_MAIN_REDDOT = 231;
    public static final int ACTION_DOWNLOAD_CLEAR_MY_TAB_REDDOT = 233;
    public static final int ACTION_DOWNLOAD_CLEAR_RED_LIST = 54;
    public static final int ACTION_DOWNLOAD_CLEAR_VIDEO = 81;
    /**
     * Deprecated, while ACTION_DOWNLOAD_CLEAR_VIDEO at 81 is not.
     */
    @Deprecated
    public static final int ACTION_DOWNLOAD_CLEAR_VIDEO_BY_KEYS = 100;
    public static final int ACTION_DOWNLOAD_COLLECT_DEBUG = 90;
    /**
     * Downloader destroy is 59 and init is 2.
     */
    public static final int ACTION_DOWNLOAD_DOWNLOADER_DESTROY = 59;
    public static final int ACTION_DOWNLOAD_DOWNLOADER_INIT = 2;
    public static final int ACTION_DOWNLOAD_FIND_VIDEO = 17;
    @Deprecated
    public static final int ACTION_DOWNLOAD_GET_DOWNLOADING_OBJ = 40;
    public static final int ACTION_DOWNLOAD_GET_DOWNLOAD_REDDOT_LIST = 53;
    @Deprecated
    public static final int ACTION_DOWNLOAD_GET_DOWNLOAD_TASK = 103;
    public static final int ACTION_DOWNLOAD_GET_FEEDBACK_LIST = 101;
    @Deprecated
    public static final int ACTION_DOWNLOAD_GET_FINISH_VIDEOLIST = 57;
    public static final int ACTION_DOWNLOAD_GET_HCDN_INFO = 80;
    public static final int ACTION_DOWNLOAD_GET_IS_AUTO_RUNNING = 24;
    public static final int ACTION_DOWNLOAD_GET_MY_TAB_REDDOT = 234;
    public static final int ACTION_DOWNLOAD_GET_REDDOT_LIST = 52;
    /**
     * The switch codes 72, 73 and 76 cover opening or closing, visibility, and add-or-remove.
     */
    public static final int ACTION_DOWNLOAD_GET_SWITCH_IS_VISIABLE = 73;
    @Deprecated
    public static final int ACTION_DOWNLOAD_GET_UNFINISH_VIDEOLIST = 35;
    @Deprecated
    public static final int ACTION_DOWNLOAD_GET_VIDEO_LIST = 11;
    public static final int ACTION_DOWNLOAD_HAS_TASK_RUNNIG = 21;
    public static final int ACTION_DOWNLOAD_NOTIFY_LOGIN = 22;
    public static final int ACTION_DOWNLOAD_NOTIFY_LOGIN_OUT = 23;
    public static final int ACTION_DOWNLOAD_ON_QUIT_PLAYER = 13;
    public static final int ACTION_DOWNLOAD_ON_START_PLAYER = 14;
    public static final int ACTION_DOWNLOAD_OPEN_OR_CLOSE_SWITCH = 72;
    public static final int ACTION_DOWNLOAD_PAUSE_ALL_TASK = 19;
    @Deprecated
    public static final int ACTION_DOWNLOAD_PORTRAIT_PLAYER_TO_DOWNLOAD_UI = 88;
    @Deprecated
    public static final int ACTION_DOWNLOAD_REMOVE_DOWNLOAD_TASK_ASYNC = 25;
    public static final int ACTION_DOWNLOAD_REMOVE_REDDOT = 85;
    /**
     * The SDK codes run start 82, pause 83, add 84, the reverse of their listed order.
     */
    public static final int ACTION_DOWNLOAD_SDK_ADD_DOWNLOAD = 84;
    public static final int ACTION_DOWNLOAD_SDK_PAUSE_DOWNLOAD = 83;
    public static final int ACTION_DOWNLOAD_SDK_START_DOWNLOAD = 82;
    public static final int ACTION_DOWNLOAD_SET_AUTORUNNING = 18;
    public static final int ACTION_DOWNLOAD_SET_CARD_NAME = 229;
    public static final int ACTION_DOWNLOAD_SET_DOWNLOAD_RATE = 77;
    public static final int ACTION_DOWNLOAD_SET_DOWNLOAD_TYPE_DEBUG = 79;
    @Deprecated
    public static final int ACTION_DOWNLOAD_SET_DOWNLOAD_UI_VISIABLE = 56;
    @Deprecated
    public static final int ACTION_DOWNLOAD_SET_MY_MAIN_UI_VISIBLE = 236;
    @Deprecated
    public static final int ACTION_DOWNLOAD_SET_OFFLINE_CENTER_VISIBLE = 232;
    public static final int ACTION_DOWNLOAD_SET_PARALLE_NUM = 244;
    public static final int ACTION_DOWNLOAD_SET_PLAY_CORE = 74;
    public static final int ACTION_DOWNLOAD_SET_QIYICOM = 86;
    public static final int ACTION_DOWNLOAD_SET_SD_PATH = 78;
    public static final int ACTION_DOWNLOAD_START_ALL_TASK = 36;
    public static final int ACTION_DOWNLOAD_START_OR_PAUSE_TASK = 12;
    public static final int ACTION_DOWNLOAD_STOP_ALL_TASK = 38;
    public static final int ACTION_DOWNLOAD_UPDATE_ALL_DOWNLOAD_PATH = 41;
    public static final int ACTION_DOWNLOAD_UPDATE_DOWNLOAD_PATH = 20;
    public static final int ACTION_DOWNLOAD_UPDATE_DUBI_SWITCH = 238;
    public static final int ACTION_DOWNLOAD_UPDATE_OBJECT = 43;
    public static final int ACTION_DOWNLOAD_UPDATE_RC = 87;
    public static final int ACTION_DOWNLOAD_UPDATE_RED_DOT = 15;
    public static final int ACTION_DOWNLOAD_VIP_ACCELERATE = 37;
    public static final int ACTION_DOWNLOAD_VIP_ACCELERATE_EXIT = 48;
    /**
     * The reserve codes 304 and 305 sit at the end of the 300 block, next to the service batch
     * queries.
     */
    public static final int ACTION_GET_ALL_RESERVE_AUTOENTITY = 305;
    /**
     * Count queries run 93 all, 94 finished, 95 unfinished, matching 96–98 in IDownloadAction, but
     * the service batch codes below use 301 all, 302 unfinished, 303 finished.
     */
    public static final int ACTION_GET_ALL_VIDEO_COUNT = 93;
    public static final int ACTION_GET_DOWNLOADED_COMPLETE_SIZE = 226;
    public static final int ACTION_GET_DOWNLOADED_VIDEO_COUNT = 225;
    public static final int ACTION_GET_FINISHED_VIDEO_COUNT = 94;
    public static final int ACTION_GET_UNFINISHED_VIDEO_COUNT = 95;
    public static final int ACTION_GET_VIDEO_TASK_STATUS = 91;
    public static final int ACTION_IS_VIDEO_TASK_EXIST = 92;
    public static final int ACTION_SERVICE_GET_ALL_VIDEO_BY_BATCH = 301;
    public static final int ACTION_SERVICE_GET_DOWNLOADED_LIST = 300;
    public static final int ACTION_SERVICE_GET_FINISHED_VIDEO_BY_BATCH = 303;
    public static final int ACTION_SERVICE_GET_UNFINISHED_VIDEO_BY_BATCH = 302;
    public static final int ACTION_UPDATE_RESERVE_DOWNLOAD = 304;
}
