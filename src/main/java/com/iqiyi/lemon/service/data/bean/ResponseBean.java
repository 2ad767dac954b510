/*
 * Generic envelope that puts any data type T beside code and msg.
 */
package com.iqiyi.lemon.service.data.bean;

public class ResponseBean<T> extends BaseBean {
    public String code;
    public T data;
    public String msg;

}
