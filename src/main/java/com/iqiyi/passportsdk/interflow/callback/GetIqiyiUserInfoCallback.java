/*
 * Receives user details packed in an Android Bundle, or a failure with no detail.
 */
package com.iqiyi.passportsdk.interflow.callback;

import android.os.Bundle;

/**
 * 主客户端的用户信息（InterflowConstants.KEY_INFO_*）
 */
public interface GetIqiyiUserInfoCallback {

    void onGetIqiyiUserInfo(Bundle info);

    void onFail();
}
