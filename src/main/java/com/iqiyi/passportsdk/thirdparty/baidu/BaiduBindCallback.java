/*
 * Success hands over the bduid and bduss strings, and failure gives only an integer error code.
 */
package com.iqiyi.passportsdk.thirdparty.baidu;

/**
 * 百度账号绑定的结果
 */
public interface BaiduBindCallback {

    void onSuccess(String bduid, String bduss);

    void onFailure(int errorCode);
}
