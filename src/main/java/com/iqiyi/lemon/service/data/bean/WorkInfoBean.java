/*
 * Lists work entries, each with a company, a position, a uid and a year held as a String.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

/**
 * ClassName:WorkInfoBean
 */
public class WorkInfoBean extends BaseBean {
    public String code;
    public List<WorkInfoItemBean> data;
    public String msg;

    public static class WorkInfoItemBean extends BaseBean{
        public String company;
        public String position;
        public long uid;
        public String year;
    }
}
