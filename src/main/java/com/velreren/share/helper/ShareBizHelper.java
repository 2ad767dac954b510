/*
 * Static helpers shared by the share flow. The sendPingback overloads look up the IPingback from
 * ShareDelegate on every call and silently drop the report when none is configured. Two static
 * flags record whether the flow began in the share panel activity and whether a dialog is showing.
 * finish reads the first flag to decide whether to close the caller. sendShareToPopuWindow opens
 * an SNSSharePopWindow for the given bean.
 */
package com.velreren.share.helper;

import android.app.Activity;
import android.content.Context;

import com.velreren.share.delegate.ShareDelegate;
import com.velreren.share.deliver.IPingback;
import com.velreren.share.view.SNSSharePopWindow;

import org.velreren.share.bean.ShareParams;

/**
 * @Description 分享业务相关的一些公共方法
 */
public class ShareBizHelper {

    public static final String TAG = "ShareBizHelper----> ";

    private static boolean isFromSharePanelActivity;
    /**
     *  dialog是否正在展示
     */
    private static boolean isDialogShow;

    public static ShareParams curShareParams;

    private ShareBizHelper() {
        // Throwing here stops instances from being made at all, even through reflection.
        throw new IllegalAccessError("Utility class");
    }

    public static void sendPingback(ShareParams bean, int resultCode) {
        // This is the same as the three-argument form with no error message.
        sendPingback(bean, resultCode, null);
    }

    public static void sendShareToPopuWindow(Activity act, ShareParams shareBean) {
        SNSSharePopWindow popwindow = new SNSSharePopWindow();
        popwindow.show(act, shareBean);
    }

    /**
     * Only result and errorMsg reach the pingback, so the bean's contents do not affect what is
     * reported.
     */
    public static void sendPingback(ShareParams bean, int result, String errorMsg) {
        IPingback pingback = ShareDelegate.getInstance().getPingback();
        if (pingback != null) {
            pingback.sendPingback(result, errorMsg);
        }
    }

    public static void sendPingback(int result, String errorMsg) {
        IPingback pingback = ShareDelegate.getInstance().getPingback();
        if (pingback != null) {
            pingback.sendPingback(result, errorMsg);
        }
    }

    public static boolean isFromSharePanelActivity() {
        return isFromSharePanelActivity;
    }

    public static void setIsFromSharePanelActivity(boolean isFromSharePanelActivity) {
        ShareBizHelper.isFromSharePanelActivity = isFromSharePanelActivity;
    }

    public static boolean isDialogShow() {
        return isDialogShow;
    }

    public static void setIsDialogShow(boolean isDialogShow) {
        ShareBizHelper.isDialogShow = isDialogShow;
    }

    /**
     * The context is closed only when the flow was flagged as coming from the share panel. In that
     * case it must be an Activity, or the cast throws ClassCastException. A null context is
     * skipped.
     */
    public static void finish(Context context) {
        if (isFromSharePanelActivity()) {
            Activity activity = (Activity) context;
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
