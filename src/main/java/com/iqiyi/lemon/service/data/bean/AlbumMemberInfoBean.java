/*
 * Holds one page of album members. AlbumMemberDataBean carries paging values and the content list,
 * and each item pairs a role string with an AlbumMemberContentItemUserDataBean profile. Every
 * nested class is static, so each can be built without an outer instance.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

/**
 * ClassName:AlbumMemberInfoBean
 */
public class AlbumMemberInfoBean extends BaseBean {
    public String code;
    public AlbumMemberDataBean data;
    public String msg;

    public static class AlbumMemberDataBean extends BaseBean {
        public List<AlbumMemberContentItemDataBean> content;
        public boolean has_more;
        public long index;
        public long page;
        public int size;
        public long totalElements;
        public long totalPages;
    }

    /**
     * Here collegeCode and diploma are ints and verified is a boolean, while
     * FeedListBean.FeedVOBean.User keeps the same names as Strings.
     */
    public static class AlbumMemberContentItemUserDataBean extends BaseBean {
        public String avatarOvenId;
        public String avatarUrl;
        public String college;
        public int collegeCode;
        public String depart;
        public String departCode;
        public int diploma;
        public int gender;
        public String icon;
        public String mailbox;
        public String nickname;
        public String organization;
        public String title;
        public long uid;
        public String userName;
        public boolean verified;
    }

    public static class AlbumMemberContentItemDataBean extends BaseBean {
        public String role;
        public AlbumMemberContentItemUserDataBean user;
    }
}
