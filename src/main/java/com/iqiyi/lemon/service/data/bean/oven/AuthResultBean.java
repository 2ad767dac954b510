/*
 * Result of an authentication call: a code and message plus a token with access and refresh values
 * and two expiry fields.
 */
package com.iqiyi.lemon.service.data.bean.oven;

import com.iqiyi.lemon.service.data.bean.BaseBean;

public final class AuthResultBean extends BaseBean {

    public String code;
    public String message;
    public TokenBean token;


    public static final class TokenBean extends BaseBean {
        public String refreshToken;
        public long expiredIn;
        public String accessToken;
        public long expiredAt;
    }
}
