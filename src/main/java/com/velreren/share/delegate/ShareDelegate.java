/*
 * Holds one process-wide ShareConfigure for the share module. config stores the configure and
 * copies its QQ, WeChat and Sina keys into the static fields of AppKeyConstants, where other code,
 * such as the WeChat registration in SharePlatfromsHelper, reads them. Each getter returns the
 * matching collaborator from the stored configure, or null before config has been called.
 */
package com.velreren.share.delegate;

import android.text.TextUtils;

import com.velreren.share.ShareConfigure;
import com.velreren.share.constant.AppKeyConstants;
import com.velreren.share.deliver.IPingback;

public class ShareDelegate {

    private static final ShareDelegate OURINSTANCE = new ShareDelegate();

    private ShareConfigure mShareConfigure;

    public static ShareDelegate getInstance() {
        return OURINSTANCE;
    }

    private ShareDelegate() {
    }

    /**
     * configure must be non-null. The three app keys are copied as they are, even when null. The
     * Sina redirect URL and scope are replaced only when non-empty, so an empty value keeps
     * whatever AppKeyConstants already held. A later call overwrites the earlier settings.
     */
    public void config(ShareConfigure configure) {
        this.mShareConfigure = configure;
        AppKeyConstants.QQ_KEY = configure.getQQKey();
        AppKeyConstants.WECHAT_KEY = configure.getWechatKey();
        AppKeyConstants.SINA_KEY = configure.getSinaKey();

        if (!TextUtils.isEmpty(configure.getSinaRredirectUrl())) {
            AppKeyConstants.SINA_REDIRECT_URL = configure.getSinaRredirectUrl();
        }
        if (!TextUtils.isEmpty(configure.getSinaScope())) {
            AppKeyConstants.SINA_SCOPE = configure.getSinaScope();
        }
    }

    public IDebuglog getDebugLog() {
        if (mShareConfigure != null) {
            return mShareConfigure.getDebugLog();
        }
        return null;
    }

    public IImageLoader getImageLoader() {
        if (mShareConfigure != null) {
            return mShareConfigure.getImageLoader();
        }
        return null;
    }

    public IToast getToast() {
        if (mShareConfigure != null) {
            return mShareConfigure.getToast();
        }
        return null;
    }

    public IPingback getPingback() {
        if (mShareConfigure != null) {
            return mShareConfigure.getPingback();
        }
        return null;
    }
}
