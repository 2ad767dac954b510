/*
 * Forwards the share library's debug messages to QiyiLog.d and reports debug mode as always on.
 */
package com.iqiyi.lemon.wxapi;

import com.iqiyi.lemon.common.QiyiLog;
import com.velreren.share.delegate.IDebuglog;

public class ShareDebugLog implements IDebuglog {
    @Override
    public void log(String tag, String msg) {
        QiyiLog.d(tag, msg);
    }

    @Override
    public boolean isDebug() {
        return true;
    }
}
