/*
 * Holds a company, position, uid and year. The empty constructor leaves the strings null and both
 * numbers 0.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

public class SaveWorkInfoBean extends BaseBean {

    public String company;
    public String position;
    public long uid;
    public long year;
    public SaveWorkInfoBean() {
    }

    public SaveWorkInfoBean(String company, String position, long uid, long year) {
        this.company = company;
        this.position = position;
        this.uid = uid;
        this.year = year;
    }
}
