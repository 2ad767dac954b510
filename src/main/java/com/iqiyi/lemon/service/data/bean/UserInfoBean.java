/*
 * Holds a user-info response: a code and message, plus a data object carrying the user's icon,
 * nickname and uid.
 */
package com.iqiyi.lemon.service.data.bean;

public class UserInfoBean {
    public String code;
    public String msg;
    public UserInfoDataBean data;

    public static class UserInfoDataBean extends BaseBean
    {
        public String  usericon;
        public String nickname;
        public String  uid;
    }
}
