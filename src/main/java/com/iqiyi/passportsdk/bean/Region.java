package com.iqiyi.passportsdk.bean;

import java.io.Serializable;

/**
 * 国家/地区及其电话区号
 */
public class Region implements Serializable {

    public String regionName;
    public String regionCode;

    public Region(String regionName, String regionCode) {
        this.regionName = regionName;
        this.regionCode = regionCode;
    }
}
