/*
 * Public-field bean for a phone check reply; each int defaults to 0.
 */
package com.iqiyi.passportsdk.bean;

/**
 * 验证手机号的结果：是否新用户、是否需要绑定及已绑定的账号
 */
public class VerifyPhoneResult {

    public int newUser;
    public int toBind;
    public int bind_type;
    public String accountType;
    public String name;
}
