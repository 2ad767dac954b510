/*
 * Response holder with code and message strings and a list of departments, each with a string
 * code, a name and a college code.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

import java.util.ArrayList;

public class EduInfoDepartmentBean extends BaseBean {
    public String code;
    public String msg;

    public ArrayList<EduInfoDepartmentDataBean> data;

    public static class EduInfoDepartmentDataBean extends BaseBean{
        public String code;
        public String name;
        public Integer collegeCode;
    }
}
