/*
 * Describes a shared album with its name, cover, creator, counts, a string status and members as
 * UserInfoAbstract entries, plus a timeStamp beside code and msg.
 */
package com.iqiyi.lemon.service.data.bean;

import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumMemberInfo;

import java.util.List;

/**
 * ClassName:ShareAlbumBean
 */
public class ShareAlbumBean extends BaseBean {
    public String code;
    public ShareAlbumDataBean data;
    public String msg;
    public long timeStamp;

    public static class ShareAlbumDataBean extends BaseBean {
        public String albumCoverUrl;
        public String albumCreatorName;
        public String albumIntroduction;
        public String albumName;
        public String albumType;
        public String createTime;
        public long id;
        public long memberCount;
        public List<UserInfoAbstract> memberIdList;
        /**
         * status is a String here, while AlbumInfoBean's data bean holds it as an int.
         */
        public String status;
        public String tips;
        public String updateTime;
    }

    public static class UserInfoAbstract extends BaseBean {
        public String icon;
        public String nickname;
        public long uid;

        /**
         * Builds a new UI member from uid, nickname and icon, passed in that order.
         */
        public UiAlbumMemberInfo toUiAlbumMemberInfo() {
            return new UiAlbumMemberInfo(uid, nickname, icon);
        }
    }
}
