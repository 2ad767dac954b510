/*
 * Returns the current user even before Passport is set up, by first running the lazy init with
 * false. If init still has not happened, a fresh empty UserInfo is returned.
 */
package com.iqiyi.passportsdk.internal.ipc;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportLazyInitializer;
import com.iqiyi.passportsdk.internal.UserManager;
import com.iqiyi.passportsdk.model.UserInfo;

/**
 * Passport 尚未初始化时读取当前用户：先完成延迟初始化，再从 UserManager 读取
 */
public class PsdkContentProvider {

    private PsdkContentProvider() {
    }

    public static UserInfo getUserInfo() {
        PassportLazyInitializer.init(false);
        if (Passport.isInit()) {
            return UserManager.getInstance().getCurrentUser();
        }
        return new UserInfo();
    }
}
