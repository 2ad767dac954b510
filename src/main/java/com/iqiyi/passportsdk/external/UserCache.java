/*
 * Host-supplied storage: load restores the current user, save writes it back.
 */
package com.iqiyi.passportsdk.external;

import com.iqiyi.passportsdk.model.UserInfo;

/**
 * 当前用户的持久化，由接入方实现
 */
public interface UserCache {

    /**
     * 读取上次保存的用户，没有时返回一个未登录的 UserInfo
     */
    UserInfo load();

    void save(UserInfo userInfo);
}
