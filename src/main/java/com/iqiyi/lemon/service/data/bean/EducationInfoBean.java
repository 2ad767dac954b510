/*
 * Lists education entries, each with a college, a department, an int diploma value, a year and a
 * uid.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

/**
 * ClassName:EducationInfoBean
 */
public class EducationInfoBean extends BaseBean {
    public String code;
    public List<EducationInfoItemBean> data;
    public String msg;

    public static class EducationInfoItemBean extends BaseBean{
        public String college;
        public int diplomaEnum;
        public String depart;
        public int year;
        public long uid;
    }
}
