/*
 * Response holder with code and message strings and a list of colleges, each with an integer code,
 * a name, a province code and a province.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

import java.util.ArrayList;

public class EduInfoCollegesBean extends BaseBean {
    public String code;
    public String msg;

    public ArrayList<EduInfoCollegesDataBean> data;

    public static class EduInfoCollegesDataBean extends BaseBean{
        public Integer code;
        public String name;
        public Integer provCode;
        public String province;
    }
}
