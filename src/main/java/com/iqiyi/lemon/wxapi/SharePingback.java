/*
 * Receives share result pingbacks from the share library and ignores them.
 */
package com.iqiyi.lemon.wxapi;

import com.velreren.share.deliver.IPingback;

public class SharePingback implements IPingback {
    @Override
    public void sendPingback(int result, String msg) {
    }
}
