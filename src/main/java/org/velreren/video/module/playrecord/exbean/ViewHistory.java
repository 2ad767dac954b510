/*
 * Holds one entry of a mixed viewing history. The type field marks either a video play record or
 * one of four other kinds of browsing record. The remaining fields mirror RC's play-record fields,
 * plus end, status and ext. getID resolves the entry's key from type and keyType, and compareTo
 * orders entries newest first by addtime, so sorting entries by their natural order puts the
 * latest at the front. Unlike RC, it is not Parcelable.
 */
package org.velreren.video.module.playrecord.exbean;

public class ViewHistory implements BaseData , Comparable<ViewHistory> {

    /**
     * 记录类型
     */
    public int type = 1;
    /**
     * 视频播放记录
     */
    public static final int VIEW_TYPE_PLAY_RECORD = 1;
    /**
     * 漫画浏览记录
     */
    public static final int VIEW_TYPE_COMMIC = 2;
    /**
     * 阅读浏览记录
     */
    public static final int VIEW_TYPE_BOOK = 3;
    /**
     * 奇秀浏览记录
     */
    public static final int VIEW_TYPE_QIXIU = 4;
    /**
     * 游戏直播浏览记录
     */
    public static final int VIEW_TYPE_GAME_LIVE = 5;

    /**
     * As in RC, the String fields start empty, so getID and toString see "" rather than null on a
     * new entry; ext alone has no default.
     */
    public String tvId = "", tvYear = "", videoOrder = "";
    public String videoName = "";
    public String albumId = "", albumName = "";
    public String videoId = "", sourceName = "";
    public String userId = "";
    public String nextVideoUrl = "";
    public String nextTvid = "";
    /**
     * _img字段 含义未指定物理位置，临时使用
     */
    public String _img = "";
    public String _sc = "";

    public String tvfcs = "";

    public int _pc = -1, t_pc = -1, _pc_next = -1, com = 1;

    public int allSet;
    public int isSeries;
    public int is3D;
    public int isVR;
    public int playcontrol;
    public String pps_url = "", img220124 = "", img180236 = "", videoImageUrl = "";

    public long videoPlayTime;
    public long videoDuration;
    public long addtime;
    public int terminalId;
    public int channelId;
    /**
     * 播放是否结束，或者阅读是否结束。
     */
    public int end;

    /**
     * Only consulted by getID when type is VIEW_TYPE_PLAY_RECORD, and an unrecognized value falls
     * back to albumId.
     */
    public int keyType;
    public static final int KEY_TYPE_ALBUM_ID = 0;
    public static final int KEY_TYPE_TV_ID = 1;
    public static final int KEY_TYPE_SOURCE_ID = 2;

    public String ctype = "", ext;
    public String payMarkUrl = "";
    /**
     * Private but exposed through isToDelete and setToDelete; unlike RC, nothing in this class
     * serializes it.
     */
    private boolean toDelete = false;
    public int videoType = -1;
    public String sourceId = "";
    public String feedId = "";
    public int syncAdd = -1;
    public int status;
    public String subjectId = "";

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    @Override
    public String getID() {
        // Non-video kinds ignore keyType, so a type 2 entry with keyType 0 still returns tvId. For
        // play records the choice matches RC.getID; for example keyType 2 returns sourceId.
        if (this.type == VIEW_TYPE_PLAY_RECORD) {
            switch (this.keyType) {
                case KEY_TYPE_ALBUM_ID:
                    return String.valueOf(this.albumId);
                case KEY_TYPE_TV_ID:
                    return String.valueOf(this.tvId);
                case KEY_TYPE_SOURCE_ID:
                    return String.valueOf(this.sourceId);
                default:
                    return String.valueOf(this.albumId);
            }
        } else {
            return String.valueOf(this.tvId);
        }
    }

    @Override
    public String toString() {
        // Log text only; type, end, status, ext, isVR, toDelete, videoType, sourceId, feedId,
        // syncAdd and payMarkUrl are not printed.
        return "ViewHistory{" +
                "_img='" + _img + '\'' +
                ", tvId='" + tvId + '\'' +
                ", tvYear='" + tvYear + '\'' +
                ", sourceName='" + sourceName + '\'' +
                ", videoOrder='" + videoOrder + '\'' +
                ", videoId='" + videoId + '\'' +
                ", videoName='" + videoName + '\'' +
                ", videoPlayTime=" + videoPlayTime +
                ", videoDuration=" + videoDuration +
                ", albumId='" + albumId + '\'' +
                ", albumName='" + albumName + '\'' +
                ", addtime=" + addtime +
                ", terminalId=" + terminalId +
                ", channelId=" + channelId +
                ", userId='" + userId + '\'' +
                ", nextVideoUrl='" + nextVideoUrl + '\'' +
                ", allSet=" + allSet +
                ", nextTvid='" + nextTvid + '\'' +
                ", isSeries=" + isSeries +
                ", is3D=" + is3D +
                ", _sc='" + _sc + '\'' +
                ", tvfcs='" + tvfcs + '\'' +
                ", _pc=" + _pc +
                ", t_pc=" + t_pc +
                ", _pc_next=" + _pc_next +
                ", com=" + com +
                ", pps_url='" + pps_url + '\'' +
                ", img220124='" + img220124 + '\'' +
                ", img180236='" + img180236 + '\'' +
                ", videoImageUrl='" + videoImageUrl + '\'' +
                ", keyType=" + keyType +
                ", ctype='" + ctype + '\'' +
                ", subjectId='" + subjectId + '\'' +
                ", playcontrol='" + playcontrol + '\'' +
                '}';
    }

    @Override
    public int compareTo(ViewHistory another) {
        // Sorts in descending order of addtime: a record with addtime 200 compared against one
        // with 100 gives a negative result, so the newer record comes first. A null argument
        // compares as equal.
        if (another != null) {
            return Long.compare(another.addtime, addtime);
        }
        return 0;
    }

}
