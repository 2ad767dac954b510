/*
 * Wraps a user's gender and name as strings; the data bean does not extend BaseBean.
 */
package com.iqiyi.lemon.service.data.bean;

/**
 * ClassName:UserBaseInfoBean
 */
public class UserBaseInfoBean extends BaseBean {
    public String code;
    public UserBaseInfoDataBean data;
    public String msg;

    public static class UserBaseInfoDataBean {
        public String gender;
        public String name;
    }
}
