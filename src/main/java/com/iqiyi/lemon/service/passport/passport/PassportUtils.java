/*
 * Static shortcuts that read the signed-in account's state from the passport module. Each method
 * wraps a numeric request code in PassportExBean.obtain, asks the module reached through
 * ModuleManager's singleton, and casts the untyped reply to its own return type. Nothing is cached
 * here, so every call goes back to the module and gets its current answer. The last two methods,
 * isEmailActivite and getLoginType, go through getDataFromHostProcessModule; the rest use
 * getDataFromModule.
 */
package com.iqiyi.lemon.service.passport.passport;

import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import org.velreren.video.module.icommunication.ModuleManager;

public class PassportUtils {

    public static boolean isLogin(){
        // The reply must be a Boolean, as for every boolean getter below: a null reply makes the
        // unboxing throw NullPointerException, and any other type makes the cast throw
        // ClassCastException.
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(100));
    }

    public static UserInfo getUserInfo(){
        // A reference cast like this lets a null reply pass straight through, so callers of the
        // UserInfo and String getters must be ready for null.
        return (UserInfo) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(101));
    }
    public static String getAuthcookie() {
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(102));
    }

    public static String getUserId(){
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(103));
    }

    public static String getUserName(){
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(104));
    }

    public static String getUserIcon(){
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(105));
    }

    public static  String getUserPhone(){
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(106));
    }

    public static boolean isVipValid(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(107));
    }

    public static boolean isHuangjinVip(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(108));
    }

    public static boolean isTaiwanVip(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(109));
    }

    public static boolean isMainlandVip(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(110));
    }
    public static boolean isBaiyinVip(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(111));
    }
    public static boolean isBaijinVip(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(112));
    }

    public static boolean isVipSuspended(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(113));
    }

    public static boolean isVipSuspendedNow(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(114));
    }

    public static boolean isVipSuspendedForever(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(115));
    }

    public static boolean isVipExpired(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(116));
    }

    public static String getVipDeadline(){
        // The deadline is returned as the module's String, unparsed, in whatever format the module
        // supplies.
        return (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(119));
    }

    public static boolean isEmailActivite(){
        return (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(118));
    }

    public static int getLoginType(){
        // The reply is unboxed to int, so it must be a non-null Integer; the meaning of each value
        // comes from the module, not from here.
        return (Integer) ModuleManager.getInstance().getPassportModule().getDataFromHostProcessModule(PassportExBean.obtain(122));
    }
}
