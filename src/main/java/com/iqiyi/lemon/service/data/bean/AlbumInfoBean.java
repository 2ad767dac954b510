/*
 * Describes one album in ShareAlbumDataBean: its name, texts, cover, background and icon URLs,
 * follower, member and file counts, an int status, a userRole string, Member entries and a
 * category. A timeStamp sits beside code and msg.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

/**
 * ClassName:AlbumInfoBean
 */
public class AlbumInfoBean extends BaseBean {
    public String code;
    public ShareAlbumDataBean data;
    public String msg;
    public long timeStamp;

    /**
     * Member and albumCategoryBean are non-static inner classes and need an AlbumInfoBean instance
     * to construct; the static ShareAlbumDataBean does not.
     */
    public class Member extends BaseBean {
        public String icon;
        public String nickname;
        public long uid;
    }

    /**
     * Same fields as AlbumTypeBean.AlbumTypeDataItemBean, but id is a long here; FeedListBean's
     * FeedDataBean reuses this type.
     */
    public class albumCategoryBean extends BaseBean{
        public String backgroundUrl;
        public String categoryDescription;
        public String categoryName;
        public long id;
        public int location;
        public String markDescription;
        public String recommendDescription;
        public int type;
    }

    public static class ShareAlbumDataBean extends BaseBean {
        public long adminUid;
        public String albumAnnouncement;
        public String albumCoverUrl;
        public String albumCreatorName;
        public String albumIntroduction;
        public String albumName;
        public String albumType;
        public long followerCount;
        public long id;
        public long memberCount;
        public List<Member> memberIdList;
        public int status;
        public String tips;
        public String updateTime;
        public String createTime;
        public String bgUrl;
        public String iconUrl;
        public String userRole;
        public int fileCount;
        public String verifyTime;
        public String coverUrl;
        public String type;
        public albumCategoryBean albumCategory;
    }
}
