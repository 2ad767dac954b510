/*
 * Declares the account-closing requests, all sent as POST with JSONObject replies. The first three
 * identify the signed-in user by authcookie. The progress query and the revoke instead identify
 * the application by applyID and phone number, together with an int requestType and a token.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;

import org.json.JSONObject;

/**
 * 注销账号的接口：申请、查询条件、确认注销、查询进度、撤销注销
 */
public interface IPassportLogoutApi {

    @Method(1)
    @Url("https://passport.example/apis/user/cancel/apply.action")
    HttpRequest<JSONObject> requestAccoutLogout(@Param("authcookie") String authcookie,
                                                @Param("requestType") int requestType,
                                                @Param("token") String token);

    /**
     * Carries only the authcookie, and no other field identifies the account.
     */
    @Method(1)
    @Url("https://passport.example/apis/user/cancel/condition.action")
    HttpRequest<JSONObject> queryLogoutConditionResult(@Param("authcookie") String authcookie);

    /**
     * Confirmation carries only the authcookie, with no token or requestType.
     */
    @Method(1)
    @Url("https://passport.example/apis/user/cancel/confirm.action")
    HttpRequest<JSONObject> continueLogoutAccout(@Param("authcookie") String authcookie);

    /**
     * Takes the same four fields in the same order as cancelCloseAccout, so calls to both can
     * share arguments.
     */
    @Method(1)
    @Url("https://passport.example/apis/user/cancel/process.action")
    HttpRequest<JSONObject> queryLogoutAccoutProcess(@Param("applyID") String applyId,
                                                     @Param("cellphoneNumber") String cellphoneNumber,
                                                     @Param("requestType") int requestType,
                                                     @Param("token") String token);

    @Method(1)
    @Url("https://passport.example/apis/user/cancel/revoke.action")
    HttpRequest<JSONObject> cancelCloseAccout(@Param("applyID") String applyId,
                                              @Param("cellphoneNumber") String cellphoneNumber,
                                              @Param("requestType") int requestType,
                                              @Param("token") String token);
}
