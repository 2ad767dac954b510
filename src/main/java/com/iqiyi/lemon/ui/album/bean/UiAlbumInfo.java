/*
 * Mutable display model for one album: its ids, cover, type, counts, name and note, admin and
 * members, timing and review fields, and its media items. Each constructor fills only a subset of
 * id, name, count and type, and the type defaults to DEFAULT. The media list is created lazily, so
 * reading it never yields null. clone gives a copy whose media list and items are independent of
 * the original, while the other fields are copied shallowly by Object.clone.
 */
package com.iqiyi.lemon.ui.album.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册信息
 */
public class UiAlbumInfo implements Cloneable {
    /**
     * Id
     */
    private String id;
    /**
     * 相册封面
     */
    private String image;
    /**
     * 相册类型
     */
    private Type type = Type.DEFAULT;
    /**
     * 标签
     */
    private Object tag;
    /**
     * 个数
     */
    private int count;
    /**
     * 选中的个数
     */
    private int selectedCount;
    /**
     * 相册Id
     */
    private String albumInfoId;
    /**
     * 相册名字
     */
    private String name;
    /**
     * 相册备注
     */
    private String note;
    /**
     * 相册管理员Id
     */
    private String admin;
    /**
     * 相册人数
     */
    private long memberCount;
    /**
     * 修改时间
     */
    private String modDate;

    private String verifyTime;

    private String lastOperator;

    private String imageFileId;//封面Id

    private int reviewStatus;//审核状态
    private boolean isFinish;
    private String serverTime;
    /**
     * Stays null until the getter or the setter runs. Read it through getUiMediaInfos so the lazy
     * creation applies.
     */
    private List<UiMediaInfo> uiMediaInfos;

    /**
     * Not created lazily, so it may be null. A clone shares this same list object with the
     * original.
     */
    private List<UiMember> members;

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

    public UiAlbumInfo(String id) {
        setId(id);
    }

    public UiAlbumInfo(String id, String name) {
        setId(id);
        setName(name);
    }

    public UiAlbumInfo(String id, String name, int count) {
        setId(id);
        setName(name);
        setCount(count);
    }

    public UiAlbumInfo(String id, String name, Type type, int count) {
        setId(id);
        setName(name);
        setCount(count);
        setType(type);
    }

    /**
     * Leaves type as DEFAULT, the numeric fields at 0 and the references null.
     */
    public UiAlbumInfo() {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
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

    /**
     * Also used by UiMediaInfo for its albumType field, so a change here affects both classes.
     */
    public enum Type {
        DEFAULT,  //默认，
        PERSON,     //个人相册
        CALENDAR,  //日历卡片
        GIF_ENTER,  //搞怪入口
        MY_GIF,      //搞怪拍摄
        VIDEO,      //视频
        SHARE      //分享列表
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

    /**
     * Returns the live list, so a caller that adds or removes items changes this album directly.
     * After setUiMediaInfos(null), the next call creates a fresh empty list.
     */
    public List<UiMediaInfo> getUiMediaInfos() {
        if (uiMediaInfos == null) {
            uiMediaInfos = new ArrayList<>();
        }
        return uiMediaInfos;
    }

    public void setUiMediaInfos(List<UiMediaInfo> uiMediaInfos) {
        this.uiMediaInfos = uiMediaInfos;
    }

    /**
     * Reading getUiMediaInfos here can create an empty list on the original as a side effect. Null
     * entries are skipped, so an original list of [a, null, b] becomes [a', b'] in the copy, and
     * the positions after the null shift down by one.
     */
    @Override
    public Object clone() {
        UiAlbumInfo uiAlbumInfo = null;
        try {
            // Object.clone copies the uiMediaInfos reference as well, so it has to be replaced
            // next or both objects would share one list.
            uiAlbumInfo = (UiAlbumInfo) super.clone();
            List<UiMediaInfo> mediaInfos = new ArrayList<>();
            // The new list is attached before it is filled. The loop then adds to it through the
            // local reference.
            uiAlbumInfo.setUiMediaInfos(mediaInfos);
            for (int i = 0; i < getUiMediaInfos().size(); i++) {
                if (getUiMediaInfos().get(i) != null) {
                    mediaInfos.add((UiMediaInfo) getUiMediaInfos().get(i).clone());
                }
            }
        } catch (CloneNotSupportedException e) {
            // This exception is not expected, because the class implements Cloneable. If it were
            // thrown, the method would return null.
            e.printStackTrace();
        }

        return uiAlbumInfo;
    }

}
