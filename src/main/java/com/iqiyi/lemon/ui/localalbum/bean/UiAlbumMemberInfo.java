package com.iqiyi.lemon.ui.localalbum.bean;

import com.iqiyi.lemon.service.data.bean.AlbumMemberInfoBean;
import com.iqiyi.lemon.utils.StringUtil;

/**
 * One row of a shared album's member list: the user, a short school or work line, and whether the
 * row is checked while the list is edited.
 */
public class UiAlbumMemberInfo {
    private long uid;
    private String nickname;
    private String usericon;
    private String userBrief;
    private boolean isSelected;

    public UiAlbumMemberInfo(long uid, String nickname, String usericon) {
        this.uid = uid;
        this.nickname = nickname;
        this.usericon = usericon;
    }

    /**
     * The brief is the school and department, or else the organization and title, of the user.
     */
    public static UiAlbumMemberInfo convertAlbumMemberContentItemData(AlbumMemberInfoBean.AlbumMemberContentItemDataBean data) {
        AlbumMemberInfoBean.AlbumMemberContentItemUserDataBean user = data.user;
        UiAlbumMemberInfo info = new UiAlbumMemberInfo(user.uid, user.nickname, user.icon);
        String brief = join(user.college, user.depart);
        info.userBrief = StringUtil.isEmpty(brief) ? join(user.organization, user.title) : brief;
        return info;
    }

    private static String join(String first, String second) {
        if (StringUtil.isEmpty(first)) {
            return StringUtil.isEmpty(second) ? "" : second;
        }
        return StringUtil.isEmpty(second) ? first : first + " " + second;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsericon() {
        return usericon;
    }

    public void setUsericon(String usericon) {
        this.usericon = usericon;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getUserBrief() {
        return userBrief;
    }
}
