package com.iqiyi.hcim.entity;

/**
 * Who logs in: the account, its token (for the passport type, the auth cookie) and whether the
 * user or the SDK started the login.
 */
public class ImLoginInfo {

    public enum LoginType {
        manual,
        auto
    }

    public static class Option {
        /**
         * 1 lets the account stay logged in on other devices; 0 ends their sessions.
         */
        public int multiterminal;
    }

    private final String account;
    private final String token;
    private final LoginType loginType;
    private Option option = new Option();

    public ImLoginInfo(String account, String token, LoginType loginType) {
        this.account = account;
        this.token = token;
        this.loginType = loginType;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public LoginType getLoginType() {
        return loginType;
    }

    public Option getOption() {
        return option;
    }

    public void setOption(Option option) {
        this.option = option;
    }
}
