/*
 * Single process-wide holder whose public callback field the QQ activities call to report results,
 * so it must be set before they report.
 */
package com.iqiyi.lemon.service.passport.sdklogin;

public class DemoCallbackHolder {
    private static DemoCallbackHolder demoCallbackHolder = new DemoCallbackHolder();

    public static DemoCallbackHolder get(){
        return demoCallbackHolder;
    }

    public DemoCallback callback;

}
