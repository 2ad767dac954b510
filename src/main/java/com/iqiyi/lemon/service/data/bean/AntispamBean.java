/*
 * Wraps a boolean that validate() returns unchanged, false when unset.
 */
package com.iqiyi.lemon.service.data.bean;

public class AntispamBean extends BaseBean {
    public String code;
    public boolean data;
    public String msg;

    public boolean validate(){
        return data;
    }
}
