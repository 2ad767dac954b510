/*
 * Mutable UI model of one album: identity, display text, counts, members, role, sharing category,
 * and the lists of media items and feed posts shown with it. Constructors only chain the plain
 * setters, so building an object has no side effects. Fields are read and written through getters
 * and setters, except that getUiMediaInfos lazily creates an empty list and so never returns null.
 * clone builds a copy that gets new media and feed lists holding cloned elements. Every other
 * reference field, including members and tag, stays shared with the original.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

import java.util.ArrayList;
import java.util.List;

public class UiAlbumInfo implements Cloneable {

    public UiAlbumInfo() {
    }

    public UiAlbumInfo(String id) {
        this.setId(id);
    }

    public UiAlbumInfo(String id, String name) {
        this.setId(id);
        this.setName(name);
    }

    public UiAlbumInfo(String id, String name, int count) {
        this.setId(id);
        this.setName(name);
        this.setCount(count);
    }

    /**
     * Sets count before type; constructors that take no type leave it at DEFAULT from the field
     * initializer.
     */
    public UiAlbumInfo(String id, String name, Type type, int count) {
        this.setId(id);
        this.setName(name);
        this.setCount(count);
        this.setType(type);
    }

    public String getImageFileId() {
        return imageFileId;
    }

    public void setImageFileId(String imageFileId) {
        this.imageFileId = imageFileId;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    public enum Type {
        DEFAULT, PERSON, CALENDAR, GIF_ENTER, MY_GIF, VIDEO, SHARE, SCREENSHOOT, PASSPORT, CREATE
    }

    private String id;
    /**
     * Starts at DEFAULT, so an album built without a type argument is DEFAULT rather than null.
     */
    private Type type = Type.DEFAULT;
    private String note;
    /**
     * 相册名称
     */
    private String name;
    private String image;

    private int selectedCount;
    private String serverTime;
    private String admin;
    private int count;
    private long memberCount;
    /**
     * Never copied by clone, so a clone and its original share one member list.
     */
    private List<UiMember> members;

    /**
     * Opaque payload for callers; clone copies only the reference.
     */
    private Object tag;
    private String modDate;
    private String lastOperator;
    private String verifyTime;
    private int reviewStatus;
    /**
     * Read it through getUiMediaInfos rather than the field, because the field is null until set
     * or first read.
     */
    private List<UiMediaInfo> uiMediaInfos;
    /**
     * Unlike uiMediaInfos, this may stay null; getFeedList returns it as is, and clone keeps null
     * as null.
     */
    private ArrayList<UiFeedInfo> feedList;
    private String albumInfoId;
    private long followerCount;
    /**
     * Starts as Java null, not Role.NULL, so callers comparing against Role.NULL miss unset
     * albums.
     */
    private Role role;
    private String notice;
    private SharedAlbumType sharedAlbumType;
    /**
     * Starts at NONE to match UiFeedInfo, so a category never set still compares equal to NONE.
     */
    private SharedAlbumCategoryType sharedAlbumCategoryType = SharedAlbumCategoryType.NONE;
    /**
     * 推荐相册的背景图片
     */
    private String backgroundUrl;
    private String recommendDescription;
    private String categoryDescription;
    private boolean recommend;
    private long adminUid;

    private String imageFileId;
    private boolean isFinish;

    public long getAdminUid() {
        return adminUid;
    }

    public void setAdminUid(long adminUid) {
        this.adminUid = adminUid;
    }

    public boolean isRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }

    public String getRecommendDescription() {
        return recommendDescription;
    }

    public void setRecommendDescription(String recommendDescription) {
        this.recommendDescription = recommendDescription;
    }

    public String getCategoryDescription() {
        return categoryDescription;
    }

    public void setCategoryDescription(String categoryDescription) {
        this.categoryDescription = categoryDescription;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public SharedAlbumCategoryType getSharedAlbumCategoryType() {
        return sharedAlbumCategoryType;
    }

    public void setSharedAlbumCategoryType(SharedAlbumCategoryType sharedAlbumCategoryType) {
        this.sharedAlbumCategoryType = sharedAlbumCategoryType;
    }

    public SharedAlbumType getSharedAlbumType() {
        return sharedAlbumType;
    }

    public void setSharedAlbumType(SharedAlbumType sharedAlbumType) {
        this.sharedAlbumType = sharedAlbumType;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public long getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(long followerCount) {
        this.followerCount = followerCount;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public ArrayList<UiFeedInfo> getFeedList() {
        return feedList;
    }

    public void setFeedList(ArrayList<UiFeedInfo> feedList) {
        this.feedList = feedList;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumInfoId() {
        return albumInfoId;
    }

    public void setAlbumInfoId(String albumInfoId) {
        this.albumInfoId = albumInfoId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(long memberCount) {
        this.memberCount = memberCount;
    }

    public List<UiMember> getMembers() {
        return members;
    }

    public void setMembers(List<UiMember> members) {
        this.members = members;
    }

    public String getModDate() {
        return modDate;
    }

    public String getLastOperator() {
        return lastOperator;
    }

    public void setLastOperator(String lastOperator) {
        this.lastOperator = lastOperator;
    }

    public void setModDate(String modDate) {
        this.modDate = modDate;
    }

    public String getVerifyTime() {
        return verifyTime;
    }

    public void setVerifyTime(String verifyTime) {
        this.verifyTime = verifyTime;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Creates and stores an empty list on first call, then returns that same live list, so adding
     * to the result changes this album. After setUiMediaInfos(null), the next call creates a fresh
     * empty list.
     */
    public List<UiMediaInfo> getUiMediaInfos() {
        if (uiMediaInfos == null) {
            uiMediaInfos = new ArrayList<>();
        }
        return uiMediaInfos;
    }

    /**
     * Stores the caller's list reference directly, so later changes the caller makes to that list
     * show up here.
     */
    public void setUiMediaInfos(List<UiMediaInfo> uiMediaInfos) {
        this.uiMediaInfos = uiMediaInfos;
    }

    /**
     * super.clone first gives a shallow copy whose list fields still point at the original lists.
     * Those are then swapped for new lists of cloned elements. Null entries are dropped, so an
     * original media list [a, null, b] yields a clone list [a', b'] of size 2, and positions after
     * a null shift down by one.
     */
    @Override
    public Object clone() {
        UiAlbumInfo result = null;
        try {
            result = (UiAlbumInfo) super.clone();
            // The new list is attached before it is filled. Reading through getUiMediaInfos on the
            // original creates an empty list there if its field was null.
            ArrayList<UiMediaInfo> mediaInfos = new ArrayList<>();
            result.setUiMediaInfos(mediaInfos);
            for (int i = 0; i < getUiMediaInfos().size(); i++) {
                if (getUiMediaInfos().get(i) != null) {
                    // UiMediaInfo.clone is shallow, so each copied item still shares objects such
                    // as its cutRange array with the original item.
                    mediaInfos.add((UiMediaInfo) getUiMediaInfos().get(i).clone());
                }
            }
            // super.clone already copied a null feedList as null, so only a non-null list needs
            // replacing.
            if (getFeedList() != null) {
                ArrayList<UiFeedInfo> feedInfos = new ArrayList<>();
                result.setFeedList(feedInfos);
                for (int i = 0; i < getFeedList().size(); i++) {
                    if (getFeedList().get(i) != null) {
                        // UiFeedInfo.clone in turn deep-copies each feed's mediaList and
                        // plateInfos.
                        feedInfos.add((UiFeedInfo) getFeedList().get(i).clone());
                    }
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
