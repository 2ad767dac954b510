/*
 * Holds shared-album details: an available flag, a joined flag, album name, cover, creator and
 * creation time, file and member counts, and a long end time.
 */
package com.iqiyi.lemon.service.data.bean;

/**
 * ClassName:ShareAlbumFromTokenBean
 */
public class ShareAlbumFromTokenBean extends BaseBean {
    public String code;
    public ShareAlbumFromTokenDataBean data;
    public String msg;

    public static class ShareAlbumFromTokenDataBean extends BaseBean{
        public boolean available;
        public String albumCoverUrl;
        public String albumCreateTime;
        public String albumCreatorName;
        /**
         * albumId is a String here, while other album beans use a long id.
         */
        public String albumId;
        public String albumIntroduction;
        public String albumName;
        public int fileCount;
        public boolean joined;
        public int memberCount;
        public long endTime;
    }
}
