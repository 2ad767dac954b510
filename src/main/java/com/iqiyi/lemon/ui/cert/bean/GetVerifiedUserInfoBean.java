/*
 * Response holder with code, message and one verified user's profile.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

public class GetVerifiedUserInfoBean extends BaseBean {
    public String code;
    public String msg;
    public VerifiedUserInfoDataBean data;
}
