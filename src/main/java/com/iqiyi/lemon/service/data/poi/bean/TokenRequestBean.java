/*
 * Request body for deviceRegister: four strings set only by the constructor, with no getters, so
 * any converter that sends it must read the private fields themselves.
 */
package com.iqiyi.lemon.service.data.poi.bean;

public class TokenRequestBean {
    public TokenRequestBean(String app_name, String app_version, String device_id, String type) {
        this.app_name = app_name;
        this.app_version = app_version;
        this.device_id = device_id;
        this.type = type;
    }

    private String app_name;
    private String app_version;
    private String device_id;
    private String type;
}
