/*
 * Gates album uploads and downloads on the current network. A static receiver, attached through
 * register, reacts to connectivity broadcasts. On Wi-Fi it allows queued uploads. On a mobile
 * network it leaves uploads alone when the "canMobileDownload" preference is set or nothing is
 * uploading; otherwise it asks through a dialog on the current activity and stops uploads on
 * refusal or when no activity exists. checkNetCanDownloadUpload applies the same rule before it
 * runs a caller's action.
 */
package com.iqiyi.lemon.service.netstate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.MobileDownloadAskDialog;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.ui.sharedalbum.upload.AlbumUploadManager;
import com.iqiyi.lemon.utils.SharedPreferencesUtil;

public final class NetstateService {
    private static final String TAG = "NetstateService";

    private static final IntentFilter netstateFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    private static final BroadcastReceiver netstateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only connectivity-change broadcasts are handled.
            if (netstateFilter.hasAction(action)) {
                QiyiLog.d(TAG, "netstate changed");
                if (hasNetwork()) {
                    if (isWifi()) {
                        QiyiLog.d(TAG, "wifi");
                        AlbumUploadManager.setCanUploadQueuedFiles(true);
                    } else {
                        QiyiLog.d(TAG, "mobile");
                        checkAlbumUpload();
                    }
                } else {
                    // Losing the network changes no upload state.
                    QiyiLog.d(TAG, "no network");
                }
            }
        }

        // Acts only when the mobile preference is off and an upload is in progress.
        private void checkAlbumUpload() {
            if (isMobileNetDownloadEnable()) {
                QiyiLog.d(TAG, "mobile net enable download");
                return;
            }

            if (!AlbumUploadManager.hasUploadingItem()) {
                QiyiLog.d(TAG, "no uploading item");
                return;
            }

            // The dialog needs an activity, so the current activity is used.
            Context context = LemonApplication.getInstance().getCurrentActivity();

            if (context != null) {
                showAskDialog((Activity) context, new OnMobileNetAskListener() {
                    @Override
                    public void onSelected(boolean allowDownloadUpload) {
                        QiyiLog.d(TAG, "allowDownloadUpload " + allowDownloadUpload);
                        if (!allowDownloadUpload) {
                            stopAlbumUpload();
                        }
                    }
                });
            } else {
                // With no activity there is nobody to ask, so uploads stop.
                stopAlbumUpload();
            }
        }

        // Stops the running uploads, then blocks the queued ones from starting.
        private void stopAlbumUpload() {
            AlbumUploadManager.stopUploadingItems();
            AlbumUploadManager.setCanUploadQueuedFiles(false);
        }
    };

    /**
     * Defaults to false, so mobile transfers need explicit consent.
     */
    public static boolean isMobileNetDownloadEnable() {
        return SharedPreferencesUtil.getBoolean("canMobileDownload", false);
    }

    public static void setMobileNetDownloadEnable(boolean enable) {
        SharedPreferencesUtil.saveBoolean("canMobileDownload", enable);
        // Also unblocks or blocks queued uploads so the queue matches the new setting.
        AlbumUploadManager.setCanUploadQueuedFiles(enable);
    }

    /**
     * Example: no network gives false; Wi-Fi gives true; a mobile network gives true only when the
     * preference is set.
     */
    public static boolean canDownloadUpload() {
        boolean hasNetwork = hasNetwork();
        boolean isWifi = isWifi();
        boolean canMobileDownload = isMobileNetDownloadEnable();
        if (!hasNetwork) {
            // 无网络不能上传下载
            return false;
        }
        // 要么是WiFi 或 移动网络下载权限允许
        return (isWifi || canMobileDownload);
    }

    /**
     * No network shows a toast; an allowed network runs okAction at once; otherwise okAction runs
     * only if the user accepts in the dialog.
     */
    public static void checkNetCanDownloadUpload(@NonNull final Activity activity, final Runnable okAction) {
        if (!hasNetwork()) {
            // 无网络不能上传下载
            showNoNetworkToast(activity);
        } else if (canDownloadUpload()) {
            if (okAction != null) {
                okAction.run();
            }
        } else {
            showAskDialog(activity, new OnMobileNetAskListener() {
                @Override
                public void onSelected(boolean allowDownloadUpload) {
                    if (allowDownloadUpload && okAction != null) {
                        okAction.run();
                    }
                }
            });
        }
    }

    public static void showNoNetworkToast(@NonNull Activity activity) {
        UiToast.makeText(activity, "网络未连接，请检查网络设置").show();
    }

    public static void showAskDialog(@NonNull Activity activity, OnMobileNetAskListener listener) {
        MobileDownloadAskDialog askDialog = new MobileDownloadAskDialog(activity, listener);
        askDialog.show();
    }

    public static boolean hasNetwork() {
        NetworkInfo info = getNetworkInfo();
        // A network that is still connecting counts as available.
        return (info != null && info.isConnectedOrConnecting());
    }

    public static boolean isWifi() {
        NetworkInfo info = getNetworkInfo();
        // Checks only the active network, so any type other than Wi-Fi counts as mobile in the
        // callers' branches.
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    private static NetworkInfo getNetworkInfo() {
        ConnectivityManager cmr = (ConnectivityManager) LemonApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network, which both callers treat as no network or
        // not Wi-Fi.
        return cmr.getActiveNetworkInfo();
    }

    public static void register(@NonNull Context context) {
        context.registerReceiver(netstateReceiver, netstateFilter);
    }

    public static void unregister(@NonNull Context context) {
        // Must use a context on which register was called, since the receiver is one shared static
        // instance.
        context.unregisterReceiver(netstateReceiver);
    }
}
