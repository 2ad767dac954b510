/*
 * Holds a colleges response with code and message strings and a college list, and turns that list
 * into names, or into names and codes.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

import java.util.ArrayList;

public class CollegesBean extends BaseBean {
    public String code;
    public String msg;
    public ArrayList<CollegesDataBean> data;

    public static class CollegesDataBean extends BaseBean {
        public Integer code;
        public Integer provCode;
        public String name;
        public String province;
    }

    public ArrayList<String> getCollegeNames() {
        // data must be non-null; the list is presized to the college count.
        ArrayList<String> collegeNames = new ArrayList<>(data.size());
        for (CollegesDataBean college : data) {
            collegeNames.add(college.name);
        }
        return collegeNames;
    }

    /**
     * Appends in list order, so names and integer codes stay index-aligned when both lists start
     * at equal length.
     */
    public void classifyNameAndCode(ArrayList<String> names, ArrayList<Object> codes) {
        for (CollegesDataBean college : data) {
            names.add(college.name);
            codes.add(college.code);
        }
    }

}
