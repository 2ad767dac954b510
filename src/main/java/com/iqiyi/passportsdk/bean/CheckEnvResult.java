/*
 * Plain bean for the reply to an environment check: code and msg strings, integer level and
 * auth_type, and a token string. token is public and also has a getter and setter, so code may
 * read or write it either way.
 */
package com.iqiyi.passportsdk.bean;

/**
 * 环境检测（安全验证）的结果：风险等级、需要的验证方式和验证token
 */
public class CheckEnvResult {

    private String code;
    private String msg;
    private int level;
    private int auth_type;
    public String token;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAuth_type() {
        return auth_type;
    }

    public void setAuth_type(int auth_type) {
        this.auth_type = auth_type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
