/*
 * Carries a uid, nickname and icon, set together by its only constructor.
 */
package com.iqiyi.lemon.service.data.bean;

public class UserSaveBean extends BaseBean {
    public long uid;
    public String nickname;
    public String icon;

    public UserSaveBean(long uid, String nickname, String icon) {
        this.uid = uid;
        this.nickname = nickname;
        this.icon = icon;
    }
}
