/*
 * Wraps a code and an AlbumDataBean that holds only an album name.
 */
package com.iqiyi.lemon.service.data.bean;

public class AlbumBean extends BaseBean {
    public String code;
    public AlbumDataBean data;

    public static class AlbumDataBean extends BaseBean{
        public String name;
    }
}
