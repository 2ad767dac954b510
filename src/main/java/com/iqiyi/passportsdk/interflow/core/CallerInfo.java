/*
 * Mutable record that SignChecker keys by packageName. Its sign is compared against an installed
 * app's hash.
 */
package com.iqiyi.passportsdk.interflow.core;

/**
 * 允许调用跨应用登录的应用：包名、签名、名称和图标
 */
public class CallerInfo {

    public String packageName;
    public String sign;
    public String name;
    public String icon;
}
