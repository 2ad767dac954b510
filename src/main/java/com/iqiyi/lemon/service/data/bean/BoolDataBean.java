/*
 * Response envelope whose data is one boolean, false unless set.
 */
package com.iqiyi.lemon.service.data.bean;

public class BoolDataBean extends BaseBean {
    public String code;
    public boolean data;
    public String msg;
}
