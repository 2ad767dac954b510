/*
 * Holds one bound third-party account as a type, an account id, a user name and a token. Only
 * setters exist here, and the class is Serializable so that filled instances can be written with
 * Java serialization.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

/**
 * 已绑定的第三方账号
 */
public class SNSBindInfo implements Serializable {

    private int snstype;
    private String ouid;
    private String uname;
    private String atoken;

    public void setSnstype(int snstype) {
        this.snstype = snstype;
    }

    public void setOuid(String ouid) {
        this.ouid = ouid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setAtoken(String atoken) {
        this.atoken = atoken;
    }
}
