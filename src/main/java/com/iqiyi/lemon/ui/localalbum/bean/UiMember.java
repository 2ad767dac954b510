package com.iqiyi.lemon.ui.localalbum.bean;

/**
 * One member of a shared album as the album lists show it: user id, nickname and avatar URL.
 */
public class UiMember {
    public long uid;
    public String nickName;
    public String icon;

    public UiMember(long uid, String nickName, String icon) {
        this.uid = uid;
        this.nickName = nickName;
        this.icon = icon;
    }

    public long getUid() {
        return uid;
    }

    public String getIcon() {
        return icon;
    }
}
