/*
 * Pairs the number used for logging in through a third-party account with the number used for
 * binding it.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

/**
 * 第三方账号类型：登录用的类型和绑定用的类型
 */
public class SNSType implements Serializable {

    public int login_type;
    public int bind_type;
}
