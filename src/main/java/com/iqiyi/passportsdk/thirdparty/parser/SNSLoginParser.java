/*
 * Turns the JSON text of a third-party login callback page into a LoginResponse, using the shared
 * LoginResponseParser in login mode. A JSONException is logged, and it, like a null result from
 * the parser, is replaced by a fresh response.
 */
package com.iqiyi.passportsdk.thirdparty.parser;

import com.iqiyi.passportsdk.iface.parser.LoginResponseParser;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PassportLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析第三方登录回调页返回的json，解析不了时 code 为空串
 */
public class SNSLoginParser {

    public UserInfo.LoginResponse parse(String data) {
        UserInfo.LoginResponse response = null;
        try {
            response = new LoginResponseParser(LoginResponseParser.ACTION_LOGIN).parse(new JSONObject(data));
        } catch (JSONException e) {
            PassportLog.d("SNSLoginParser", e.getMessage());
        }
        // Covers both a JSONException and a parser that returned null. In either case the caller
        // gets a response instead of null.
        if (response == null) {
            response = new UserInfo.LoginResponse();
            response.code = "";
        }
        return response;
    }
}
