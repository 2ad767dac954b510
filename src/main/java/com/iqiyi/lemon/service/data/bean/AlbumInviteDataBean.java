package com.iqiyi.lemon.service.data.bean;

/**
 * Answer to the album invite request: the invite token and the link that carries it.
 */
public class AlbumInviteDataBean extends BaseBean {
    public String code;
    public InviteData data;
    public String msg;

    public String getCode() {
        return code;
    }

    public InviteData getData() {
        return data;
    }

    public static class InviteData extends BaseBean {
        public String token;
        public String link;

        public String getToken() {
            return token;
        }

        public String getLink() {
            return link;
        }
    }
}
