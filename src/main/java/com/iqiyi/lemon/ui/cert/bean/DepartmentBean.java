/*
 * Response holder with code and message strings and a list of departments, each with a string
 * code, a college code and a name.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

import java.util.ArrayList;

public class DepartmentBean extends BaseBean {
    public String code;
    public String msg;
    public ArrayList<DepartmentDataBean> data;

    public static class DepartmentDataBean extends BaseBean {
        public String code;
        public Integer collegeCode;
        public String name;
    }
}
