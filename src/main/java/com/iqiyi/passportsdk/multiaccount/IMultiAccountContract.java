package com.iqiyi.passportsdk.multiaccount;

/**
 * 多账号切换
 */
public interface IMultiAccountContract {

    interface MultiAccountCallback {

        /**
         * @param result 请求失败时为null
         */
        void onSatisfyMultiAccount(MultiAccountResult result);

        /**
         * 成功时只有 authcookie，失败时有 code（和 msg），网络错误时全为null
         */
        void onSwitchLogin(String code, String msg, String authcookie);
    }
}
