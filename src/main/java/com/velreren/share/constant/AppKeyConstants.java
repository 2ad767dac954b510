package com.velreren.share.constant;

/**
 * The app keys of the share targets, set by ShareDelegate.config.
 */
public class AppKeyConstants {
    public static String QQ_KEY;
    public static String WECHAT_KEY;
    public static String SINA_KEY;
    public static String SINA_REDIRECT_URL = "";
    public static String SINA_SCOPE = "";
}
