/*
 * Response holder with code and message strings and an int data value.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

public class MailCodeBean extends BaseBean {
    public String code;
    public String msg;
    public int data;
}
