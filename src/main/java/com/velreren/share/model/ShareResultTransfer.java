/*
 * Process-wide holder that carries share listeners, the chosen platform and the share bean between
 * the share screens and their caller, and delivers each share result once. Callers set the
 * platform and result listener before a share. transforResult hands the result and platform to the
 * listener, then clears both, so later reports are dropped until they are set again.
 */
package com.velreren.share.model;

import android.text.TextUtils;

import com.velreren.share.debug.DebugLog;

import org.velreren.share.bean.ShareParams;

public class ShareResultTransfer {


    private ShareParams.IOnShareResultListener shareResultListener;//分享回调

    private ShareParams.IOnDismissListener dimissListener;//dimiss 监听

    private ShareParams.IOnShareItemClickListener shareItemClickListener; //分享按钮的点击监听

    private String sharePlatform;

    private ShareParams shareBean;

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance returns
     * this one object.
     */
    private static ShareResultTransfer ourInstance = new ShareResultTransfer();

    public static ShareResultTransfer getInstance() {
        return ourInstance;
    }

    private final String TAG = "ShareResultTransfer";

    private ShareResultTransfer() {
    }

    /**
     * A report with an empty platform returns early. A non-empty platform with no listener is also
     * ignored, and the platform is left in place.
     */
    public void transforResult(String transResult) {
        DebugLog.log(TAG, "shareResultListener : " + shareResultListener + " transResult : " + transResult + " sharePlstform is :" + sharePlatform);

        //检查platform 的有效性, 有些重复的操作可以过滤掉
        if (TextUtils.isEmpty(this.sharePlatform)) {
            //如果为空,就会出问题
            DebugLog.log(TAG, "[platform is empty], weixin response result twice or other error");
            return;
        }
        if (shareResultListener != null)
        {
            shareResultListener.onShareResult(transResult, this.sharePlatform);
            //立即销毁它
            shareResultListener = null;
            // Clearing the platform as well makes the empty check above drop the next report, for
            // example a cancel that follows a success.
            this.sharePlatform = null;
        }
    }


    public String getSharePlatform() {
        return sharePlatform;
    }

    public void setSharePlatform(String sharePlatform) {
        this.sharePlatform = sharePlatform;
    }

    public ShareParams.IOnShareResultListener getShareResultListener() {
        return shareResultListener;
    }

    public void setShareResultListener(ShareParams.IOnShareResultListener shareResultListener) {
        this.shareResultListener = shareResultListener;
    }

    public ShareParams.IOnDismissListener getDimissListener() {
        return dimissListener;
    }

    public void setDimissListener(ShareParams.IOnDismissListener dimissListener) {
        this.dimissListener = dimissListener;
    }

    public ShareParams.IOnShareItemClickListener getShareItemClickListener() {
        return shareItemClickListener;
    }

    public void setShareItemClickListener(ShareParams.IOnShareItemClickListener shareItemClickListener) {
        this.shareItemClickListener = shareItemClickListener;
    }

    public ShareParams getShareBean() {
        return shareBean;
    }

    public void setShareBean(ShareParams shareBean) {
        this.shareBean = shareBean;
    }
}
