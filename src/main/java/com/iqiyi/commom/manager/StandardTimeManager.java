package com.iqiyi.commom.manager;

import android.content.Context;

import com.iqiyi.commom.sharepreference.QiyiPrefUtils;

/**
 * The server's time as this device sees it: the local clock corrected by the deviation stored at
 * the last time sync.
 */
public class StandardTimeManager {

    public static long getStandardTime(Context context) {
        return System.currentTimeMillis() + QiyiPrefUtils.getSyncStandardTimeDeviation(context);
    }
}
