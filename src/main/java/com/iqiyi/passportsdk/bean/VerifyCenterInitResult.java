/*
 * Plain bean for the reply to a verify-center init call: code and msg, a captcha type, the list of
 * available captcha types, two tokens, and content and serviceNum strings. Every field starts null
 * and changes only through its setter.
 */
package com.iqiyi.passportsdk.bean;

import java.util.ArrayList;

/**
 * 验证中心初始化的结果：可用的验证方式和后续请求用的token
 */
public class VerifyCenterInitResult {

    private String code;
    private String msg;
    private String captchaType;
    private ArrayList<String> availableCaptchaList;
    private String token;
    private String secodToken;
    private String content;
    private String serviceNum;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCaptchaType() {
        return captchaType;
    }

    public void setCaptchaType(String captchaType) {
        this.captchaType = captchaType;
    }

    public ArrayList<String> getAvailableCaptchaList() {
        return availableCaptchaList;
    }

    /**
     * The list is stored without copying, so the caller, this object and anyone calling
     * getAvailableCaptchaList share the same ArrayList and see each other's changes; passing null
     * leaves the list unset.
     */
    public void setAvailableCaptchaList(ArrayList<String> availableCaptchaList) {
        this.availableCaptchaList = availableCaptchaList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecodToken() {
        return secodToken;
    }

    public void setSecodToken(String secodToken) {
        this.secodToken = secodToken;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }
}
