/*
 * Parsed form of the multi-account reply.
 */
package com.iqiyi.passportsdk.multiaccount;

import java.util.ArrayList;
import java.util.List;

/**
 * 本设备上可切换登录的其他账号
 */
public class MultiAccountResult {

    public String code;
    public String msg;
    /**
     * Starts as an empty list, so the parser can add to it and callers can iterate without a null
     * check, even when the reply has no accounts.
     */
    public List<MultiAccount> accounts = new ArrayList<>();

    public static class MultiAccount {
        public String uid;
        public String name;
        public String icon;
        public String token;
    }
}
