/*
 * Wraps an update type string and a download URL, beside code and msg.
 */
package com.iqiyi.lemon.service.data.bean;

public class CheckAppUpdateBean extends BaseBean {
    public static class CheckAppUpdateDataBean {
        public String app_update_type;
        public String download_url;
    }

    public String code;
    public CheckAppUpdateDataBean data;
    public String msg;
}
