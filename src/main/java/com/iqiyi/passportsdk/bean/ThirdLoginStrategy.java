/*
 * showQQSdkLogin reads the flag from the strategy LoginFlow holds, so setQQSdkLogin only takes
 * effect on that instance.
 */
package com.iqiyi.passportsdk.bean;

import com.iqiyi.passportsdk.login.LoginFlow;

/**
 * 服务端下发的第三方登录策略，见 PassportApi.requestStrategy
 */
public class ThirdLoginStrategy {

    /**
     * 未取到策略时显示QQ登录
     */
    private boolean qqSdkLogin = true;

    public void setQQSdkLogin(boolean qqSdkLogin) {
        this.qqSdkLogin = qqSdkLogin;
    }

    public static boolean showQQSdkLogin() {
        return LoginFlow.get().getThirdLoginStrategy().qqSdkLogin;
    }
}
