package com.iqiyi.lemon.ui.localalbum.bean;

import android.view.View;

/**
 * One share target of a share panel: its name, icon, the platform key handed to the share module
 * ("wechat", "wechat_pyq", "sina", "qq") and the click listener the panel sets.
 */
public class ShareItemBean {
    private String name;
    private int imgResId;
    private String shareParams;
    private View.OnClickListener listener;

    public ShareItemBean(String name, int imgResId, String shareParams) {
        this.name = name;
        this.imgResId = imgResId;
        this.shareParams = shareParams;
    }

    public String getName() {
        return name;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getShareParams() {
        return shareParams;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
