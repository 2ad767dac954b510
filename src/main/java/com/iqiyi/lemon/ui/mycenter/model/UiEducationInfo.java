/*
 * Holds the education fields that the personal center displays and builds them from a
 * service-layer EducationInfoBean item. The converter maps college to university, depart to
 * academy, the numeric diplomaEnum to a degree label and year to admission year. The item view
 * reads the values back through the getters.
 */
package com.iqiyi.lemon.ui.mycenter.model;

import com.iqiyi.lemon.service.data.bean.EducationInfoBean;

/**
 * UI层学校信息
 */
public class UiEducationInfo {
    private long uid;
    private String university;
    private String academy;
    private String degree;
    private int admissionYear;


    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getUniversity() {
        return university;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public String getAcademy() {
        return academy;
    }

    public void setAcademy(String academy) {
        this.academy = academy;
    }

    public String getDegree() {
        return degree;
    }

    public void setDegree(String degree) {
        this.degree = degree;
    }

    public int getAdmissionYear() {
        return admissionYear;
    }

    public void setAdmissionYear(int admissionYear) {
        this.admissionYear = admissionYear;
    }


    /**
     * Expects a non-null item. The uid, college, depart and year are copied as they stand, and
     * only the diploma code is translated into a label.
     */
    public static UiEducationInfo convertEducationInfoItemBean(EducationInfoBean.EducationInfoItemBean educationInfoItemBean) {
        UiEducationInfo uiEducationInfo = new UiEducationInfo();
        uiEducationInfo.setUid(educationInfoItemBean.uid);
        uiEducationInfo.setUniversity(educationInfoItemBean.college);
        uiEducationInfo.setAcademy(educationInfoItemBean.depart);
        uiEducationInfo.setDegree(convertDiplomaValue(educationInfoItemBean.diplomaEnum));
        uiEducationInfo.setAdmissionYear(educationInfoItemBean.year);
        return uiEducationInfo;
    }

    /**
     * Codes 0, 1 and 2 index 本科, 硕士 and 博士 directly. Any other code, such as -1 or 3, falls back
     * to 本科 instead of going out of the array's range.
     */
    private static String convertDiplomaValue(int degree) {
        String[] degrees = {"本科", "硕士", "博士"};
        if (degree >= 0 && degree <= 2) {
            return degrees[degree];
        } else {
            return "本科";
        }
    }
}
