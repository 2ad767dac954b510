package com.iqiyi.passportsdk.model;

/**
 * 账号绑定信息接口的结果
 */
public class UserBindInfo {

    public String code;
    public String msg;
}
