/*
 * Public-field model of one feed post: text, creator details, like/favorite/comment counters,
 * owning album, paging values, recommendation data, media items, plates, and upload and review
 * state. clone copies every field shallowly, then replaces mediaList and plateInfos with new lists
 * of cloned elements, skipping null entries. Other references stay shared with the original.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

import java.util.ArrayList;
import java.util.List;

public class UiFeedInfo implements Cloneable {
    public long feedId;
    public String uuid;
    public String title;
    public String description;
    public String content;
    public String instrodution;
    public long creatorUid;
    public String creator;
    public String creatorOrganization;
    public String creatorNickName;
    public String creatorIcon;
    public String creatorDepart;
    public String creatorCollege;
    public String creatorPosition;
    public String createTime;
    public long likedCount;
    public long favoritesCount;
    public long commentCount;
    public boolean published;
    public boolean liked;
    public boolean deleted;
    public boolean favorite;
    public long albumId;
    public String albumName;
    /**
     * Declared as ArrayList; clone rebuilds it as a new ArrayList of UiMediaInfo copies.
     */
    public ArrayList<UiMediaInfo> mediaList;
    public int totalFeeds;
    public long nextPageRequestIndex;
    public RecommendType recommendType;
    /**
     * An int here, while UiAlbumInfo keeps recommend as a boolean.
     */
    public int recommend;
    /**
     * 推荐相册的背景图片
     */
    public String backgroundUrl;
    public String recommendDescription;
    public String categoryDescription;
    public List<UiPlateInfo> plateInfos;
    public long postId;
    public SharedAlbumCategoryType sharedAlbumCategoryType = SharedAlbumCategoryType.NONE;

    @Override
    public Object clone() {
        UiFeedInfo result = null;
        try {
            result = (UiFeedInfo) super.clone();
            // A null mediaList stays null in the clone because super.clone copied the null.
            if (mediaList != null) {
                ArrayList<UiMediaInfo> mediaInfos = new ArrayList<UiMediaInfo>();
                result.mediaList = mediaInfos;
                for (int i = 0; i < mediaList.size(); i++) {
                    if (mediaList.get(i) != null) {
                        mediaInfos.add((UiMediaInfo) mediaList.get(i).clone());
                    }
                }
            }
            // A null plateInfos likewise stays null. A non-null one becomes a new ArrayList even
            // if the original was another List type.
            if (plateInfos != null) {
                ArrayList<UiPlateInfo> plateInfos1 = new ArrayList<>();
                result.plateInfos = plateInfos1;
                for (int i = 0; i < plateInfos.size(); i++) {
                    if (plateInfos.get(i) != null) {
                        plateInfos1.add((UiPlateInfo) plateInfos.get(i).clone());
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Its own type, separate from UiMediaInfo.UploadStatus even though the constants match; values
     * must be converted by name or ordinal, not assigned.
     */
    public enum UploadStatus {
        NONE, FAIL, WAITING, UPLOADING, SUCCESS
    }

    public enum ReviewStatus {
        PASS,
        REJECTED,
        UNKNOWN
    }

    /**
     * Starts at NONE and UNKNOWN, so a freshly built feed has a non-null status for both fields.
     */
    public UploadStatus uploadStatus = UploadStatus.NONE;
    public ReviewStatus reviewStatus = ReviewStatus.UNKNOWN;
}
