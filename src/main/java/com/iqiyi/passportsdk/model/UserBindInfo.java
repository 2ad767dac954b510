/*
 * Keeps the bind-info reply's code and msg, with its data kept as an unparsed JSONObject.
 */
package com.iqiyi.passportsdk.model;

import org.json.JSONObject;

/**
 * 账号绑定信息接口的结果
 */
public class UserBindInfo {

    public String code;
    public String msg;
    /**
     * 绑定信息，即结果的data
     */
    public JSONObject data;
}
