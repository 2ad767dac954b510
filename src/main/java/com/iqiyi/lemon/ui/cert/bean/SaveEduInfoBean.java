/*
 * Response holder with code and message strings and a boolean data value.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

public class SaveEduInfoBean extends BaseBean {
    public String code;
    public String msg;
    public boolean data;
}
