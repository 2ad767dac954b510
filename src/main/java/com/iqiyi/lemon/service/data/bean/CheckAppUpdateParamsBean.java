/*
 * Builds check parameters from a version and a channel; the constructor always sets app_system to
 * "1".
 */
package com.iqiyi.lemon.service.data.bean;

public class CheckAppUpdateParamsBean extends BaseBean {
    public CheckAppUpdateParamsBean(String version, String channel) {
        app_system = "1";
        app_version = version;
        this.channel = channel;
    }

    public String app_version;
    public String channel;
    public String app_system;
}
