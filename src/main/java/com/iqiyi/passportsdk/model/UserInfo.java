/*
 * Holds the signed-in user's state: login status, account, area code, a few local values, and the
 * server's LoginResponse with its profile fields and four membership records. clone gives the copy
 * its own LoginResponse, its own membership records and its own bind map, so replacing those on
 * the copy leaves the original alone. The SNSBindInfo objects inside the map stay shared between
 * the two. A new instance starts as LOGOUT.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 当前用户：登录状态、账号、区号和服务端返回的登录信息
 */
public class UserInfo implements Serializable, Cloneable {

    /**
     * Three states, with LOGOUT_LOGOUT kept distinct from LOGOUT.
     */
    public enum USER_STATUS {
        LOGOUT, LOGIN, LOGOUT_LOGOUT
    }

    /**
     * Defaults to LOGOUT, so an instance that was never filled reads as signed out.
     */
    private USER_STATUS userStatus = USER_STATUS.LOGOUT;
    private String userAccount;
    private String areaCode;
    private String lastIcon;
    private String auth;
    private int currentDayDownloadCount;
    private int dbDataVersion;
    private LoginResponse loginResponse;

    /**
     * 已绑定的第三方账号，key为绑定类型
     */
    public HashMap<String, SNSBindInfo> mBindMap;

    public USER_STATUS getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(USER_STATUS userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getLastIcon() {
        return lastIcon;
    }

    public void setLastIcon(String lastIcon) {
        this.lastIcon = lastIcon;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public int getCurrentDayDownloadCount() {
        return currentDayDownloadCount;
    }

    public void setCurrentDayDownloadCount(int currentDayDownloadCount) {
        this.currentDayDownloadCount = currentDayDownloadCount;
    }

    public int getDbDataVersion() {
        return dbDataVersion;
    }

    public void setDbDataVersion(int dbDataVersion) {
        this.dbDataVersion = dbDataVersion;
    }

    public LoginResponse getLoginResponse() {
        return loginResponse;
    }

    public void setLoginResponse(LoginResponse loginResponse) {
        this.loginResponse = loginResponse;
    }

    /**
     * 深拷贝，与原对象无任何关联
     */
    @Override
    public UserInfo clone() {
        try {
            // Object.clone copies every field by reference; strings, ints and the enum are safe to
            // share, and the mutable members are replaced below.
            UserInfo copy = (UserInfo) super.clone();
            if (loginResponse != null) {
                // A null loginResponse stays null through the shallow copy.
                copy.loginResponse = loginResponse.clone();
            }
            if (mBindMap != null) {
                // A new map with the same entries: adding or removing keys on the copy does not
                // touch the original, but both maps point at the same SNSBindInfo objects.
                copy.mBindMap = new HashMap<>(mBindMap);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /**
     * 登录、用户信息接口返回的数据
     */
    public static class LoginResponse implements Serializable, Cloneable {
        public String code;
        public String msg;
        private String userId;
        public String uname;
        public String cookie_qencry;
        public String icon;
        public String phone;
        public String area_code;
        public String email;
        public String gender;
        public String birthday;
        public String accountType;
        public String edu;
        public String self_intro;
        public String province;
        public String city;
        public String real_name;
        public String work;
        public String activated;
        public String token;
        public String loginState;
        public String privilege_content;
        public String choose_content;
        public String accept_notice;
        public String bind_type;
        public String newdevice_phone;
        public String newdevice_area_code;
        public String master_device;
        public boolean newDeviceBindPhone;
        public boolean need_up_msg;
        public boolean recommend_qrcode;
        public int isNeedCode;
        public int imgtype;
        public int insecure_account;
        public Vip vip;
        public TennisVip tennisVip;
        public FunVip funVip;
        public SportVip sportVip;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        @Override
        public LoginResponse clone() {
            try {
                // The shallow copy already covers every string, boolean and int field, so only the
                // four membership objects need their own clones.
                LoginResponse copy = (LoginResponse) super.clone();
                // The cast is needed because BaseVip.clone returns Object; each null record stays
                // null.
                copy.vip = vip == null ? null : (Vip) vip.clone();
                copy.tennisVip = tennisVip == null ? null : (TennisVip) tennisVip.clone();
                copy.funVip = funVip == null ? null : (FunVip) funVip.clone();
                copy.sportVip = sportVip == null ? null : (SportVip) sportVip.clone();
                return copy;
            } catch (CloneNotSupportedException e) {
                // This cannot happen, because LoginResponse implements Cloneable.
                throw new AssertionError(e);
            }
        }
    }

    /**
     * 会员信息，各类会员字段相同
     */
    public static class BaseVip implements Serializable, Cloneable {
        public String code;
        public String name;
        public String level;
        public String status;
        public String type;
        public String v_type;
        public String pay_type;
        public String deadline;
        public String surplus;
        public String channel;
        public String autoRenew;

        /**
         * The override keeps Object's protected modifier but declares it in this package, which
         * lets LoginResponse.clone call it on each record. All fields are strings, so the field
         * copy is fully independent.
         */
        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * The four membership kinds add no fields; they exist as separate types sharing BaseVip's
     * fields and clone.
     */
    public static class Vip extends BaseVip {
    }

    public static class TennisVip extends BaseVip {
    }

    public static class FunVip extends BaseVip {
    }

    public static class SportVip extends BaseVip {
    }
}
