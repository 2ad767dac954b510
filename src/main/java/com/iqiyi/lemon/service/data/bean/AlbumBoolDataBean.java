package com.iqiyi.lemon.service.data.bean;

/**
 * Album answer whose data is a plain flag (quit, edit).
 */
public class AlbumBoolDataBean extends BaseBean {
    public String code;
    public boolean data;
    public String msg;

    public String getCode() {
        return code;
    }

    public boolean isData() {
        return data;
    }
}
