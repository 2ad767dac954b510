package com.iqiyi.lemon.ui.localalbum.bean;

/**
 * The invite panel's name for a share target; it is a ShareItemBean.
 */
public class InviteBean extends ShareItemBean {
    public InviteBean(String name, int imgResId, String shareParams) {
        super(name, imgResId, shareParams);
    }
}
