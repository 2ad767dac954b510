/*
 * Holds one work entry for display: company, job position and hire date as strings, copied from a
 * server item bean by convertWorkInfoItemBean.
 */
package com.iqiyi.lemon.ui.mycenter.model;

import com.iqiyi.lemon.service.data.bean.WorkInfoBean;

/**
 * UI层工作信息
 */
public class UiWorkInfo {
    private String company;
    private String jobPosition;
    private String hireDate;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getHireDate() {
        return hireDate;
    }

    public void setHireDate(String hireDate) {
        this.hireDate = hireDate;
    }

    /**
     * Maps position to jobPosition and year to hireDate with no checks, so null fields stay null
     * and a null argument throws NullPointerException.
     */
    public static UiWorkInfo convertWorkInfoItemBean(WorkInfoBean.WorkInfoItemBean workInfoItemBean) {
        UiWorkInfo uiWorkInfo = new UiWorkInfo();
        uiWorkInfo.setCompany(workInfoItemBean.company);
        uiWorkInfo.setJobPosition(workInfoItemBean.position);
        uiWorkInfo.setHireDate(workInfoItemBean.year);
        return uiWorkInfo;
    }
}
