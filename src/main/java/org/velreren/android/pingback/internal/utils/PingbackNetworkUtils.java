/*
 * Checks connectivity through ConnectivityManager and treats any failure as offline.
 */
package org.velreren.android.pingback.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PingbackNetworkUtils {

    /**
     * True when a network is connected.
     */
    public static boolean isNetAvailable(Context context) {
        // Any exception, such as a null context or a denied permission, gives false rather than
        // propagating, so a failed check reads as no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
