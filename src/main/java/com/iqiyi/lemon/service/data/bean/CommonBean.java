/*
 * Response envelope whose data is a plain string, beside code and msg.
 */
package com.iqiyi.lemon.service.data.bean;

public class CommonBean extends BaseBean {
    public String code;
    public String data;
    public String msg;
}
