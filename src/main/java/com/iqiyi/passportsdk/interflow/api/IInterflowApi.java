/*
 * Declares the cross-app login requests as annotated methods. Each method returns an HttpRequest
 * of JSONObject whose verb, address and field names come from its annotations, and parameters bind
 * to fields in declared order. InterflowApi attaches callbacks to these requests and sends them.
 */
package com.iqiyi.passportsdk.interflow.api;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;

import org.json.JSONObject;

/**
 * 跨应用登录的接口
 */
public interface IInterflowApi {

    /**
     * 用另一应用给出的token换取authcookie
     */
    @Method(1)
    @Url("https://passport.example/apis/interflow/opt_login.action")
    HttpRequest<JSONObject> opt_login(@Param("opt_token") String token,
                                      @Param("envinfo") String envinfo);

    /**
     * 为当前用户生成给其他应用的token
     */
    @Method(1)
    @Url("https://passport.example/apis/interflow/generate_opt.action")
    HttpRequest<JSONObject> generate_opt(@Param("authcookie") String authcookie);

    /**
     * 允许跨应用登录的应用列表
     */
    @Method(0)
    @Url("https://passport.example/apis/interflow/auth_list.action")
    HttpRequest<JSONObject> requestAuthlist();

    /**
     * Asks the server whether a package name and signature pair is accepted, sent as a POST.
     */
    @Method(1)
    @Url("https://passport.example/apis/interflow/verify_game_sign.action")
    HttpRequest<JSONObject> verifyGameSign(@Param("package") String packageName,
                                           @Param("sign") String sign);
}
