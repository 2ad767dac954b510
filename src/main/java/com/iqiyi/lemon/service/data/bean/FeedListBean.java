/*
 * Describes a feed stream. FeedListDataBean holds FeedVOBean items with has_more, index and a
 * total. Each FeedVOBean carries post text, its creator, a FeedDataBean with album, files and
 * category, interaction counts, recommended communities and the posting user. FavoriteListBean and
 * FeedBean reuse FeedVOBean, so field changes here reach them too. Every nested class is a
 * non-static inner class, so code that builds one needs an enclosing instance, for example
 * feedList.new FeedVOBean().
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.ArrayList;
import java.util.List;

public class FeedListBean extends BaseBean {

    public String code;
    public FeedListDataBean data;
    public String msg;

    public class FeedListDataBean extends BaseBean {
        public ArrayList<FeedVOBean> content;
        public boolean has_more;
        public long index;
        public int totalElements;
    }

    public class FeedVOBean extends BaseBean {
        public String content;
        public String createTime;
        public CreatorBean creator;
        public long feedId;
        public boolean published;
        public int type;
        public FeedDataBean data;
        public int recommend;
        /**
         * Starts at -1 instead of the int default 0, so a new instance holds -1 until a value is
         * assigned.
         */
        public int albumCategoryType = -1;
        public interactionBean interaction; //互动状态：点赞，评论，收藏
        public String recommendDescription;// 推荐理由
        public List<RecommendCommunitiesBean> recommendCommunities;//相关合集
        public User user;

        public class FeedDataBean extends BaseBean {
            public AlbumDataBean album;
            public int auditStatus;
            public String createTime;
            public CreatorBean creator;
            public long id;
            public String title;
            public String updateTime;
            public String uuid;
            /**
             * files is an ArrayList while latestFiles is a List; both hold
             * AlbumFilesBean.AlbumFileBean.
             */
            public ArrayList<AlbumFilesBean.AlbumFileBean> files;
            public String description;
            public List<AlbumFilesBean.AlbumFileBean> latestFiles;
            public boolean deleted;
            public AlbumInfoBean.albumCategoryBean albumCategory;
        }

        public class AlbumDataBean extends BaseBean {
            public long adminUid;
            public String albumIntroduction;
            public String albumName;
            public String bgUrl;
            public String coverUrl;
            public long id;
            public String iconUrl;
        }

        /**
         * Unlike AlbumMemberInfoBean's user bean, collegeCode, diploma and verified are Strings
         * here, and occupationEnum is a long.
         */
        public class User extends BaseBean {
            public String avatarOvenId;
            public String avatarUrl;
            public String college;
            public String collegeCode;
            public String depart;
            public String departCode;
            public String diploma;

            public int gender;
            public String icon;
            public String mailbox;
            public String nickname;
            public long occupationEnum;
            public String organization;
            public String title;
            public long uid;
            public String userName;
            public String verified;
        }
    }

    /**
     * Shared by FeedVOBean and FeedDataBean as the creator type.
     */
    public class CreatorBean extends BaseBean {
        public String icon;
        public String nickname;
        public long uid;
    }

    public class interactionBean extends BaseBean {
        public boolean collected; //是否收藏
        public long collectedCount; //收藏数量
        public long commentCount; //评论数量
        public boolean liked;
        public long likedCount;
    }

    public class RecommendCommunitiesBean extends BaseBean {
        public String albumAnnouncement;
        public long albumId;
        public String albumIntroduction;
        public String albumName;
        public String backgroundUrl;
    }
}
