/*
 * Checks for a network connection before an action; when offline it shows a no-network toast on
 * the activity and returns false.
 */
package com.iqiyi.lemon.ui.album.utils;

import android.app.Activity;

import com.iqiyi.lemon.service.netstate.NetstateService;

public class NetworkUtil {
    public static boolean checkNetwokEnable(Activity activity) {
        if(!NetstateService.hasNetwork()){
            NetstateService.showNoNetworkToast(activity);
            return false;
        }
        return true;
    }
}
