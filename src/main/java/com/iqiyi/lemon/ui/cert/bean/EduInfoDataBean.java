/*
 * Serializable holder of a user's chosen college, department, year and diploma, with their codes.
 */
package com.iqiyi.lemon.ui.cert.bean;

import com.iqiyi.lemon.service.data.LemonApi;

import java.io.Serializable;

public class EduInfoDataBean implements Serializable {
    public String college;
    public String depart;
    public String departCode;
    public Integer year;
    public Integer collegeCode;
    public String diplomaName;
    public String diplomaEnum;
    /**
     * Read from LemonApi on construction; deserialization restores the stored value instead.
     */
    public long uid = LemonApi.getInstance().getUid();

}
