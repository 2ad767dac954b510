/*
 * Static slots read by PassportLazyInitializer: the initializer to run and an on/off switch.
 */
package com.iqiyi.passportsdk;

public class PassportInitializerHolder {
    public static PassportInitializer initializer;

    //默认打开
    public static boolean OPEN = true;

    //只持有静态字段，不允许实例化
    private PassportInitializerHolder() {

    }
}
