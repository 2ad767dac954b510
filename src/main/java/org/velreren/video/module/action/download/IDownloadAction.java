/*
 * Action codes for the download module. The class extends IDownloadServiceAction, so every service
 * code can also be named through this final class. Its own codes fall into 96–98 for batch
 * queries, a 2xx block for service binding and player tasks, and 800–818 for cache and database
 * lookups; none of them repeats an inherited value.
 */
package org.velreren.video.module.action.download;

public final class IDownloadAction extends IDownloadServiceAction {
    public static final int ACTION_ADD_DOWNLOAD_TASK_FOR_BIZ = 251;
    public static final int ACTION_ADD_DOWNLOAD_TASK_FOR_PLAYER = 220;
    public static final int ACTION_CACHE_CHECK_DOWNLOADED_BY_AID = 810;
    public static final int ACTION_CACHE_CHECK_DOWNLOADED_BY_AID_TVID = 809;
    public static final int ACTION_CACHE_CHECK_TV_DOWNLOADED_BY_CLM = 813;
    public static final int ACTION_CACHE_CHECK_TV_HAS_DOWNLOAD_FINISH = 811;
    public static final int ACTION_CACHE_GET_FINISHED_VIDEOS = 814;
    public static final int ACTION_CACHE_GET_FINISHED_VIDEOS_BY_PLISTID = 816;
    public static final int ACTION_CACHE_GET_FINISHED_VIDEO_BY_AID = 815;
    public static final int ACTION_CACHE_GET_FINISHED_VIDEO_BY_AID_TVID = 812;
    public static final int ACTION_CACHE_GET_VIDEO_OBJECT = 808;
    public static final int ACTION_CACHE_REMOVE_VIDEO = 807;
    public static final int ACTION_CACHE_UPDATE_VIDEO = 806;
    public static final int ACTION_DB_GET_ALL_DOWNLOAD_RECORD = 818;
    public static final int ACTION_DB_GET_FINISHED_VIDEO_BY_AID_EPISODE = 801;
    public static final int ACTION_DB_GET_FINISHED_VIDEO_BY_AID_TVID = 802;
    public static final int ACTION_DB_GET_FINISHED_VIDEO_BY_TVID = 803;
    /**
     * Deprecated codes are still defined, so code that uses them still compiles, with a
     * deprecation warning at each use.
     */
    @Deprecated
    public static final int ACTION_DB_INIT = 800;
    public static final int ACTION_DOWNLOAD_BIND_SERVICE = 200;
    @Deprecated
    public static final int ACTION_DOWNLOAD_CLEAR_CACHE = 805;
    public static final int ACTION_DOWNLOAD_GET_BIND_STATUS = 201;
    public static final int ACTION_DOWNLOAD_GET_EPISODE_DOWNLAOD_STATE = 817;
    public static final int ACTION_DOWNLOAD_HAS_DOWNLOADING_TASK = 202;
    @Deprecated
    public static final int ACTION_DOWNLOAD_PUT_DOWNLOAD_LIST_TO_CACHE = 804;
    public static final int ACTION_DOWNLOAD_RECEIVE_PLAYER_MESSAGE = 206;
    public static final int ACTION_DOWNLOAD_UNBIND_SERVICE = 203;
    /**
     * Batch queries 96, 97 and 98 follow the all, finished, unfinished order of the parent's count
     * codes 93–95, whereas the parent's SERVICE_ batch variants use 301, 303 and 302.
     */
    public static final int ACTION_GET_ALL_VIDEO_BY_BATCH = 96;
    public static final int ACTION_GET_DANMAKU_FILE_LIST = 245;
    /**
     * The parent defines the same query with a SERVICE_ prefix as 300.
     */
    public static final int ACTION_GET_DOWNLOADED_LIST = 223;
    public static final int ACTION_GET_FINISHED_VARIETY_BY_CLM = 208;
    public static final int ACTION_GET_FINISHED_VIDEO_BY_AID = 209;
    public static final int ACTION_GET_FINISHED_VIDEO_BY_BATCH = 97;
    public static final int ACTION_GET_OFFLINE_INFO_BY_AID = 239;
    public static final int ACTION_GET_OFFLINE_INFO_BY_AID_TVID = 240;
    public static final int ACTION_GET_UNFINISHED_VIDEO_BY_BATCH = 98;
    public static final int ACTION_STOP_DOWNLOAD_SERVICE = 246;
}
