/*
 * Wraps one configuration entry as a key and value string pair, plus code and msg.
 */
package com.iqiyi.lemon.service.data.bean;

public class DynamicConfigBean extends BaseBean {
    public String code;
    public DynamicConfigDataBean data;
    public String msg;

    public static class DynamicConfigDataBean extends BaseBean {
        public String key;
        public String value;
    }
}
