/*
 * Declares the remote account API as a set of annotated request descriptors: each method names one
 * endpoint through @Url and carries a @Method code, and some also carry a @BaseParam code. Each
 * method binds every argument to a wire key through @Param and returns an HttpRequest typed by the
 * result it yields. Nothing here holds state or runs logic, but the same strings, such as
 * authcookie, token, QC005 and envinfo, thread through many calls. Several methods share one
 * address under different codes or result types, and several share an identical argument list. The
 * wire key, not the Java parameter name, is what reaches the server.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.http.annotation.BaseParam;
import com.iqiyi.passportsdk.http.annotation.Method;
import com.iqiyi.passportsdk.http.annotation.Param;
import com.iqiyi.passportsdk.http.annotation.Url;
import com.iqiyi.passportsdk.login.ScannerParser;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;

import java.util.List;

import org.json.JSONObject;

/**
 * Every method is bodiless, so whatever is done with the returned HttpRequest happens outside this
 * interface. Most neighbouring parameters are plain Strings, so a swapped argument still compiles
 * and only shows up as a wrong value under a wire key.
 */
public interface IPassportApi {
    /**
     * Looks up the user behind an authcookie and types the reply as UserInfo.LoginResponse;
     * business and verifyPhone are ints, and the rest are Strings. The same address is also used
     * by verifyStrangeLogin and authTask, with other codes and result types, so a change to this
     * endpoint touches all three.
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/info.action")
    public HttpRequest<UserInfo.LoginResponse> info(@Param("authcookie") String authcookie,
                                                                     @Param("business") int business,
                                           @Param("mac") String mac,
                                           @Param("imei") String imei,
                                           @Param("verifyPhone") int verifyPhone,
                                           @Param("fields") String fields,
                                           @Param("appVersion") String appVersion,
                                           @Param("v") String v);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/info.action?")
    HttpRequest<JSONObject> verifyStrangeLogin(@Param("fields")     String fields,
                                               @Param("authcookie") String authcookie,
                                               @Param("serviceId")  String serviceId,
                                               @Param("imei")       String imei,
                                               @Param("mac")        String mac);

    /**
     * The smallest use of the user info address: only authcookie and fields are sent, and the
     * JSONObject comes back for the caller to read.
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/info.action")
    HttpRequest<JSONObject> authTask(@Param(value = "authcookie")     String authcookie,
                                     @Param(value = "fields")         String fields);

    /**
     * Needs nothing but the authcookie; this is the only method here whose result is typed as
     * UserBindInfo.
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/bind_type.action?")
    HttpRequest<UserBindInfo> getBindInfo(@Param("authcookie") String authcookie);

    @Method(1)
    @BaseParam(1)
    @Url("https://passport.iqiyi.com/apis/user/update_info.action")
    public HttpRequest<String> updateInfo(@Param("authcookie") String authcookie,
                                              @Param("nickname") String nickname,
                                              @Param("real_name") String real_name,
                                              @Param("gender") String gender,
                                              @Param("birthday") String birthday,
                                              @Param("province") String province,
                                              @Param("city") String city,
                                              @Param("work") String work,
                                              @Param("edu") String edu,
                                              @Param("industry") String industry,
                                              @Param("self_intro") String self_intro,
                                              @Param("email") String email);

    /**
     * All eleven parameters are Strings, including requestType and serviceId, which
     * smsLoginOrRegister and others declare as int. vcode and the slide/slidetoken pair travel
     * alongside the phone number, and the lang_code key is sent by no other method here.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/secure_send_cellphone_authcode.action")
    HttpRequest<JSONObject> getSmsCodeWithVcode(@Param("requestType")     String requestType,
                                                @Param("cellphoneNumber") String cellphoneNumber,
                                                @Param("area_code")       String area_code,
                                                @Param("vcode")           String vcode,
                                                @Param("QC005")           String QC005,
                                                @Param("lang_code")       String lang_code,
                                                @Param("serviceId")       String serviceId,
                                                @Param("authcookie")      String authcookie,
                                                @Param("slide")           String slide,
                                                @Param("slidetoken")      String slidetoken,
                                                @Param("token")           String token);

    /**
     * enable_oversea is an int, and the reply is typed as a List of Region, the only list-typed
     * result in this interface.
     */
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/get_support_areacode.action")
    HttpRequest<List<Region>> getAreaCode(@Param("enable_oversea") int enable_oversea);

    /**
     * Goes to a different host from the passport calls. The Java names clientId and secretKey map
     * to the wire keys client_id and client_secret, and authtoken is sent together with the uid.
     */
    @Method(0)
    @Url("https://openapi.iqiyi.com/api/qipa/authorize")
    HttpRequest<JSONObject> authForLotteryH5Page(@Param("client_id")     String clientId,
                                                 @Param("client_secret") String secretKey,
                                                 @Param("uid")           String uid,
                                                 @Param("authtoken")     String authtoken);

    /**
     * Uses the same host and the same client_id/client_secret pair as authForLotteryH5Page, adding
     * grant_type and refresh_token. grantType is a free String, so the value the server expects
     * must come from the caller.
     */
    @Method(0)
    @Url("https://openapi.iqiyi.com/api/oauth2/token")
    HttpRequest<JSONObject> refreshTokenForLotteryH5Page(@Param("client_id")     String clientId,
                                                         @Param("client_secret") String secretKey,
                                                         @Param("grant_type")    String grantType,
                                           @Param("refresh_token") String refreshToken);

    //verify by sms code
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/verify_mobile_authcode.action")
    HttpRequest<JSONObject> verifySmsCode(@Param("area_code")        String area_code,
                                          @Param("authCode")         String authCode,
                                          @Param("cellphoneNumber")  String cellphoneNumber,
                                          @Param("requestType")      String requestType,
                                          @Param("authcookie")      String authcookie,
                                          @Param("serviceId")        String serviceId,
                                          @Param("token")            String token);

    //Direct get authcookie by CMCC quick login token
    @BaseParam(2)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/thirdparty/cmcc_silent_login.action")
    HttpRequest<JSONObject> getAuthcookieByMobileToken(@Param("atoken")         String atoken,
                                                       @Param("QC005")          String QC005,
                                                       @Param("envinfo")        String envinfoc,
                                                       @Param("is_reg_confirm") String isRegConfirm);

    @BaseParam(2)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/thirdparty/silent_login.action")
    HttpRequest<JSONObject> getAuthcookieByMobileTokenNew(@Param("atoken")         String atoken,
                                                       @Param("operator")       String operator,
                                                       @Param("QC005")          String QC005,
                                                       @Param("envinfo")        String envinfoc,
                                                       @Param("is_reg_confirm") String isRegConfirm);

    //Direct get authcookie by Wechat code after sdk auth
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/thirdparty/weixin_info.action")
    HttpRequest<JSONObject> getWxInfoBySdkCode(@Param("authcookie") String authcookie,
                                               @Param("isapp")      String isApp,
                                               @Param("union_app")  String unionApp,
                                               @Param("code")       String code);

    //Login by mobile phone and passwd
    @Method(1)
    @BaseParam(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/mobile_login.action")
    HttpRequest<UserInfo.LoginResponse> pwdLogin(@Param("area_code")     String area_code,
                                                    @Param("email")          String email,
                                                    @Param("passwd")         String passwd,
                                                    @Param("vcode")          String vcode,
                                                    @Param("QC005")          String QC005,
                                                    @Param("mac")            String mac,
                                                    @Param("imei")           String imei,
                                                    @Param("envinfo")        String envinfo,
                                                    @Param("verifyPhone")    int verifyPhone,
                                                    @Param("checkExist")     int checkExist,
                                                    @Param("fields")         String fields,
                                                    @Param("appVersion")     String appVersion,
                                                    @Param("slide")          String slide,
                                                    @Param("slidetoken")     String slidetoken,
                                                    @Param("v")              String v);

    //Login by sms code
    @Method(1)
    @BaseParam(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/cellphone_authcode_login.action")
    HttpRequest<JSONObject> smsLoginOrRegister(@Param("area_code")         String area_code,
                                                      @Param("cellphoneNumber")    String cellphoneNumber,
                                                      @Param("authCode")           String authCode,
                                                      @Param("requestType")        int requestType,
                                                      @Param("serviceId")          int serviceId,
                                                      @Param("imei")               String imei,
                                                      @Param("mac")                String mac,
                                                      @Param("envinfo")            String envinfo);


    /**
     * Shares its exact eight-parameter list, in the same order, with verifyAccount, bindLogin and
     * switchLogin, and all four return UserInfo.LoginResponse. Only the address differs between
     * them. serviceId and requestType are ints in this group.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/thirdparty_reg.action")
    HttpRequest<UserInfo.LoginResponse> thirdpartyReg(@Param("token")           String token,
                                                   @Param("serviceId")       int serviceId,
                                                   @Param("area_code")       String area_code,
                                                   @Param("cellphoneNumber") String cellphoneNumber,
                                                   @Param("authCode")        String authCode,
                                                   @Param("QC005")          String QC005,
                                                   @Param("requestType")     int requestType,
                                                   @Param("authcookie")      String authcookie);

    //verify account
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/verify_account.action")
    public HttpRequest<UserInfo.LoginResponse> verifyAccount(@Param("token")           String token,
                                                      @Param("serviceId")       int serviceId,
                                                      @Param("area_code")       String area_code,
                                                      @Param("cellphoneNumber") String cellphoneNumber,
                                                      @Param("authCode")        String authCode,
                                                      @Param("QC005")          String QC005,
                                                      @Param("requestType")     int requestType,
                                                      @Param("authcookie")      String authcookie);

    /**
     * Third of the four identically shaped LoginResponse calls. QC005 is fed from a parameter of
     * the same name, and authcookie comes last, right after the int requestType.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/bind_login.action")
    HttpRequest<UserInfo.LoginResponse> bindLogin(@Param("token")           String token,
                                                      @Param("serviceId")       int serviceId,
                                                      @Param("area_code")       String area_code,
                                                      @Param("cellphoneNumber") String cellphoneNumber,
                                                      @Param("authCode")        String authCode,
                                                      @Param("QC005")          String QC005,
                                                      @Param("requestType")     int requestType,
                                                      @Param("authcookie")      String authcookie);

    //Login new device
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/token_login.action")
    HttpRequest<JSONObject> verifyNewDevice(@Param("requestType")     String requestType,
                                            @Param("area_code")       String area_code,
                                            @Param("cellphoneNumber") String cellphoneNumber,
                                            @Param("authCode")        String authCode,
                                            @Param("serviceId")       String serviceId,
                                            @Param("new_device_login")String new_device_login,
                                            @Param("token")           String token,
                                            @Param("fields")          String fields,
                                            @Param("appVersion")      String appVersion,
                                            @Param("v")               String v);

    //bind phone number
    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/direct_bind_phone.action")
    public HttpRequest<JSONObject> bindPhoneNumber(@Param("area_code") String area_code,
                                                   @Param("cellphoneNumber") String cellphoneNumber,
                                                   @Param("authcookie") String authcookie,
                                                   @Param("authCode") String authCode,
                                                   @Param("serviceId") String serviceId,
                                                   @Param("passwd") String passwd,
                                                   @Param("envinfo") String envinfo,
                                                   @Param("acceptNotice") String acceptNotice,
                                                   @Param("requestType") String requestType,
                                                   @Param("token") String token);

    //  pwd setting
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/set_pwd.action")
    HttpRequest<JSONObject> setPassword(@Param("authcookie") String authcookie,
                                              @Param("password")   String password,
                                              @Param("token")      String token,
                                              @Param("imei")       String imei,
                                              @Param("mac")       String mac,
                                        @Param("envinfo") String envinfo);

    /**
     * Initialisation step for setting a finger login, taking authcookie, an authcode and an int
     * auth_type. setLoginFinger later sends the same authcookie and auth_type together with a
     * uaf_resp string.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/reg_init.action")
    HttpRequest<JSONObject> preSetFinger(@Param(value = "authcookie")     String authcookie,
                                          @Param(value = "authcode")       String authcode,
                                          @Param(value = "auth_type")      int auth_type);

    //set finger response
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/set.action")
    HttpRequest<JSONObject> setLoginFinger(@Param(value = "authcookie")     String authcookie,
                                           @Param(value = "auth_type")      int auth_type,
                                           @Param(value = "uaf_resp")       String uaf_resp);
    //  finger login
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/request.action")
    HttpRequest<JSONObject> requestFingerLogin(@Param(value = "uid")         String uid,
                                                 @Param(value = "authcode")        String authcode,
                                                 @Param(value = "auth_type")       int auth_type);

    /**
     * Repeats the authcode, uid and auth_type keys that requestFingerLogin sends and adds
     * uaf_resp. Here authcode comes before uid, while requestFingerLogin takes uid first, so the
     * two call sites cannot share an argument order.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/response.action")
    HttpRequest<JSONObject> confirmFingerLogin(@Param(value = "authcode")          String authcode,
                                               @Param(value = "uid")         String uid,
                                               @Param(value = "auth_type")         int auth_type,
                                               @Param(value = "uaf_resp")          String uaf_resp);

    /**
     * Takes only authcookie and an int auth_type, the same pair as logoutFinger; no authcode or
     * uaf_resp is involved.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/status.action")
    HttpRequest<JSONObject> checkIfSetFingerAlready(@Param(value = "authcookie")      String authcookie,
                                                  @Param(value = "auth_type")       int auth_type);

    /**
     * Counterpart of setLoginFinger for one auth_type, identified only by the authcookie; no
     * uaf_resp is sent.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/unset.action")
    HttpRequest<JSONObject>logoutFinger(@Param(value = "authcookie")      String authcookie,
                                        @Param(value = "auth_type")       int auth_type);

    /**
     * The only call that sends nothing but a timestamp. The timestamp is a String here, whereas
     * the ts and t keys elsewhere are longs, and no authcookie is needed.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/policy.action")
    HttpRequest<JSONObject>queryServerFingerVerifyType(@Param(value = "timestamp")      String timestamp);

    //send verify email
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/secure/send_verify_email.action")
    HttpRequest<JSONObject> sendVerifyEmail(@Param(value = "type")       int type,
                                            @Param(value = "authcookie") String authcookie,
                                            @Param(value = "email")      String email);

    /**
     * Only the authcookie is sent, and the reply is left as a JSONObject.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/verify_status.action")
    HttpRequest<JSONObject> queryVerificationState(@Param("authcookie") String authcookie);
    //  environment check
    @Method(1)
    @Url("https://verify.iqiyi.com/apis/eye/env_check.action")
    HttpRequest<CheckEnvResult> checkEnvironment(@Param("authcookie")  String authcookie,
                                                 @Param("api_version")       String api_version,
                                                 @Param("cellphoneNumber")   String cellphoneNumber,
                                                 @Param("serviceID")         int serviceId,
                                                 @Param("areaCode")          String areaCode,
                                                 @Param("ts")                long ts,
                                                 @Param("requestType")       int requestType,
                                                 @Param("agentType")         String agentType,
                                                 @Param("deviceId")          String deviceId);

    /**
     * Identical to checkEnvironment in parameters, order and CheckEnvResult type, differing only
     * in host, so the two must be kept in step when a key changes. Their wire keys serviceID
     * (capital D) and areaCode differ from the serviceId and area_code spelling of the passport
     * calls, and ts is a long.
     */
    @Method(1)
    @Url("https://verifybk.iqiyi.com/apis/eye/env_check.action")
    HttpRequest<CheckEnvResult> checkEnvironmentRetry(@Param("authcookie")  String authcookie,
                                                      @Param("api_version")       String api_version,
                                                      @Param("cellphoneNumber")   String cellphoneNumber,
                                                      @Param("serviceID")         int serviceId,
                                                      @Param("areaCode")          String areaCode,
                                                      @Param("ts")                long ts,
                                                      @Param("requestType")       int requestType,
                                                      @Param("agentType")         String agentType,
                                                      @Param("deviceId")          String deviceId);
    //query account state
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/check_account.action")
    public HttpRequest<JSONObject> checkAccount(@Param("area_code")     String area_code,
                                                @Param("account")       String account);

    /**
     * Watch the binding here. The Java parameter token goes out as reg_confirm_token, while the
     * parameter t fills the wire key token. Passing them in the wrong order swaps the two tokens
     * without any compile error.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/user_reg_confirm.action")
    public HttpRequest<JSONObject> userRegisterConfirm(@Param("serviceId")         int serviceId,
                                                   @Param("api_version")       String api_version,
                                                   @Param("reg_confirm_token") String token,
                                                       @Param("token") String t);

    //find pwd
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/find_passwd.action")
    HttpRequest<JSONObject> findPasswd(@Param("account")     String account,
                                          @Param("token")//validate
        String token,
                                          @Param("newpass")//password
        String password,
                                          @Param("requestType") int requestType,
                                          @Param("serviceId") int serviceId,
                                          @Param("QC005") String qc005,
                                          @Param("api_version")    String api_version);

    //modify pwd
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/chpasswd.action")
    HttpRequest<JSONObject> chpasswd(@Param("authcookie")     String authcookie,
                                     @Param("api_version")  String api_version,
                                     @Param("token")//validate
        String token,
                                     @Param("newpass")//newpassword
        String password,
                                     @Param("area_code")
        String area_code,
                                     @Param("cellphoneNumber")
        String cellphoneNumber,
                                     @Param("requestType") int requestType,
                                     @Param("serviceId") int serviceId,
                                     @Param("QC005") String qc005,
                                     @Param("envinfo") String envinfo
    );

    //Save pwd
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/new_save_pwd.action")
    HttpRequest<JSONObject> savePwd(@Param("authcookie")  String authcookie,
                                        @Param("token")       String token,
                                        @Param("newpass")     String pwd,
                                        @Param("envinfo") String envinfo);

    /**
     * Sends authcookie, a token and envinfo, in that order, all as Strings.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/switch_account.action")
    HttpRequest<JSONObject> switchAccount(@Param("authcookie") String authcookie,
                                                @Param("token")      String token,
                                          @Param("envinfo") String envinfo);

    /**
     * Takes only the authcookie; no device or envinfo key is part of this request.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/logout.action")
    HttpRequest<JSONObject> logout(@Param("authcookie") String authcookie);

    /**
     * The Java names hide the wire keys: authCode is sent as new_device_auth, and phoneNumber as
     * new_device_auth_phone. No authcookie or token is passed.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/gen_login_token.action")
    HttpRequest<JSONObject> qrGenLoginToken(@Param("new_device_auth") String authCode,
                                            @Param("new_device_auth_phone") String phoneNumber);

    @Method(1)
    @BaseParam(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/is_token_login.action")
    HttpRequest<JSONObject> qrIsTokenLogin(@Param("token") String value);

    /**
     * The parameter toAuthCookie is sent under the plain authcookie key, and the reply is typed as
     * ScannerParser.ScannedTerminal rather than JSONObject. The version and envinfo Strings close
     * the list.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login.action")
    HttpRequest<ScannerParser.ScannedTerminal> qrTokenLogin(@Param("token") String token,
                                                            @Param("authcookie") String toAuthCookie,
                                                            @Param("version")String version,
                                                            @Param("envinfo")String envInfo);

    /**
     * Reuses the token and toAuthCookie pair of qrTokenLogin and adds to_device_id, filled from
     * the parameter named deviceId.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login_confirm.action")
    HttpRequest<JSONObject> qrTokenLoginConfirm(@Param("token") String token,
                                                @Param("authcookie") String toAuthCookie,
                                                @Param("to_device_id") String deviceId);

    /**
     * agentType goes out under the lower-case key agenttype, unlike the agentType key used by the
     * environment check and verify center calls. token comes second.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login_cancel.action ")
    HttpRequest<JSONObject> cancelAuthFromScan(@Param("agenttype") String agentType,
                                            @Param("token") String token);

    @Method(1)
    @BaseParam(1)
    @Url("https://passport.iqiyi.com/apis/user/modify_icon.action")
    HttpRequest<JSONObject> modify_icon(@Param("authcookie")  String authcookie, @Param("icon")  String icon);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/update_info.action?")
    HttpRequest<JSONObject> modifyUserName(@Param("authcookie")  String authcookie,
                                           @Param("nickname")        String nickname);

    /**
     * Sends a token with the authcookie, followed by version and envinfo, the same trailing pair
     * that qrTokenLogin uses.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/partner/ott_token_bind.action")
    HttpRequest<JSONObject> ott_token_bind(@Param("token")       String token,
                                           @Param("authcookie")  String authcookie,
                                           @Param("version")     String version,
                                           @Param("envinfo") String envinfo);

    /**
     * Last of the four LoginResponse calls sharing the token, serviceId, area_code,
     * cellphoneNumber, authCode, QC005, requestType and authcookie list. Keep all four in step if
     * a key is added or reordered.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/switch_login.action")
    HttpRequest<UserInfo.LoginResponse> switchLogin(@Param("token")           String token,
                                                         @Param("serviceId")       int serviceId,
                                                         @Param("area_code")       String area_code,
                                                         @Param("cellphoneNumber") String cellphoneNumber,
                                                         @Param("authCode")        String authCode,
                                                         @Param("QC005")          String QC005,
                                                         @Param("requestType")     int requestType,
                                                         @Param("authcookie")      String authcookie);

    /**
     * Unlike the four LoginResponse calls, serviceId and requestType are Strings here. authcookie
     * comes first and envinfo last, and the reply stays a JSONObject.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/verify_login.action")
    public HttpRequest<JSONObject> verifyLogin(@Param("authcookie") String authcookie,
                                                @Param("token") String token,
                                                @Param("authCode") String authCode,
                                                @Param("area_code")       String area_code,
                                                @Param("cellphoneNumber") String cellphoneNumber,
                                                @Param("serviceId")       String serviceId,
                                                @Param("requestType")     String requestType,
                                                @Param("envinfo") String envinfo);

    /**
     * contacts is a single String, so any collection of contacts must already be serialised into
     * it before the call.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/import_contacts.action")
    public HttpRequest<JSONObject> importContacts(@Param("authcookie") String authcookie, @Param("contacts") String contacts);

    /**
     * Declares five Strings in the same order as checkUpSmsStatus: requestType, cellphoneNumber,
     * area_code, serviceId and token. The two methods differ only in address.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/up_biz_info.action")
    public HttpRequest<JSONObject> getUpSmsInfo(@Param("requestType")     String requestType,
                                                @Param("cellphoneNumber") String cellphoneNumber,
                                                @Param("area_code")       String area_code,
                                                @Param("serviceId")       String serviceId,
                                                @Param("token")           String token);

    /**
     * Its key list mirrors getUpSmsInfo exactly, so the values gathered for one call fit the other
     * position by position.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/up_biz_status.action")
    public HttpRequest<JSONObject> checkUpSmsStatus(
        @Param("requestType")     String requestType,
                                                    @Param("cellphoneNumber") String cellphoneNumber,
                                                    @Param("area_code")       String area_code,
                                                    @Param("serviceId")       String serviceId,
                                                    @Param("token")

    String token);

    /**
     * The only method whose result is typed as MultiAccountResult; it sends authcookie and
     * envinfo.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/multi_account.action")
    HttpRequest<MultiAccountResult> isSatisfyMultiAccount(@Param("authcookie") String authcookie ,
                                                          @Param("envinfo") String envinfo);

    /**
     * Carries two cookies, authcookie and a second one under the key tauthcookie. Both are
     * Strings, so swapping them compiles but sends each under the other key.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/upgrade_authcookie.action")
    HttpRequest<JSONObject> upgradeAuthcookie(@Param("authcookie") String authcookie ,
                                              @Param("tauthcookie") String tauthcookie);

    /**
     * Sends the authcookie together with envinfo, the same pair that disableTip and
     * isSatisfyMultiAccount send.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/renew_authcookie.action")
    HttpRequest<JSONObject> renewAuthcookie(@Param("authcookie") String authcookie ,
                                            @Param("envinfo") String envinfo);

    /**
     * The parameter type goes out as requestType and qc005 as QC005. serviceId is a String here,
     * while setOrChangePhoneNum declares it as an int.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/set_master_device.action")
    HttpRequest<JSONObject> setOrChangeMainDevice(
        @Param("token")     String token,
                                                  @Param("QC005")     String qc005,
                                                  @Param("authcookie") String authcookie,
                                                  @Param("requestType") int type,
                                                  @Param("serviceId")   String serviceId,
                                                  @Param("api_version") String api_version);

    /**
     * Only authcookie and envinfo are sent, and the reply is a JSONObject.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/disable_tips.action")
    HttpRequest<JSONObject> disableTip(@Param("authcookie")  String authcookie,
                                       @Param("envinfo") String envinfo);

    /**
     * Has nine keys, and session_id appears in no other method. requestType is fed from the int
     * parameter type, serviceId is an int, and api_version closes the list as in
     * setOrChangeMainDevice.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/chphone.action")
    HttpRequest<JSONObject> setOrChangePhoneNum(@Param("token")     String token,
                                                @Param("authcookie") String authcookie,
                                                @Param("cellphoneNumber") String cellphoneNumber,
                                                @Param("area_code")        String area_code,
                                                @Param("session_id")   String session_id,
                                                @Param("QC005")     String qc005,
                                                @Param("requestType") int type,
                                                @Param("serviceId") int serviceId,
                                                @Param("api_version") String api_version);

    /**
     * Uses the captchaToken and passportToken keys instead of the single token key of savePwd.
     * Both are Strings placed between authcookie and newpass, so their order matters.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/new_save_pwd_by_captcha.action")
    HttpRequest<JSONObject> modifyPasswordByCaptcha(@Param("authcookie") String authcookie ,
                                                    @Param("captchaToken") String captchaToken,
                                                    @Param("passportToken") String passportToken,
                                                    @Param("newpass") String newpass);
    /**
     * areaCode is sent as area_code. The is_direct key is a String and appears only in this call,
     * just before envinfo.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/replace_phone.action")
    HttpRequest<JSONObject> replacePhone(@Param("authcookie") String authcookie ,
                                         @Param("authCode") String authCode,
                                         @Param("area_code") String areaCode,
                                         @Param("cellphoneNumber") String cellphoneNumber,
                                         @Param("serviceId") String serviceId,
                                         @Param("token") String token,
                                         @Param("is_direct") String is_direct,
                                         @Param("envinfo") String envinfo);

    /**
     * Uses the same captchaToken and passportToken keys as modifyPasswordByCaptcha, placed here
     * after area_code and cellphoneNumber.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/replace_phone_by_captcha.action")
    HttpRequest<JSONObject> replacePhoneByCaptcha(@Param("authcookie") String authcookie ,
                                                  @Param("area_code") String area_code ,
                                                  @Param("cellphoneNumber") String cellphoneNumber,
                                                  @Param("captchaToken") String captchaToken,
                                                  @Param("passportToken") String passportToken);

    /**
     * with_login_cookie is the only boolean parameter in this interface. to_agenttype and
     * to_device_id are filled from toAgenttype and toDeviceId.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/sso/gen_auth.action")
    HttpRequest<JSONObject> requestAuthcookie2ForOther(@Param("authcookie")       String authcookie,
                                                      @Param("envinfo") String envinfo,
                                                      @Param("to_agenttype")      String toAgenttype,
                                                      @Param("to_device_id")      String toDeviceId,
                                                      @Param("with_login_cookie") boolean withLoginCookie
                                                      );


    /**
     * The verify center init call, sent to its own host. t is a long, and the result is typed as
     * VerifyCenterInitResult rather than JSONObject. The later verify center calls reuse the t,
     * deviceId, agentType, platform, token and clientVersion keys, but each in its own order.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/initpage")
    HttpRequest<VerifyCenterInitResult> verifyCenterInit(@Param("t")     long t,
                                                         @Param("extend") String extend,
                                                         @Param("deviceId") String deviceId,
                                                         @Param("agentType") String agentType,
                                                         @Param("platform") String platform,
                                                         @Param("token") String token,
                                                          @Param("clientVersion") String clientVersion);

    /**
     * Adds uid, staticVerifyValue and secondToken to the shared verify center keys. secondToken
     * sits right after token, and both are Strings, so a swap compiles silently.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/verify")
    HttpRequest<JSONObject> verifyCenterVerify(@Param("t")     long t,
                                               @Param("deviceId") String deviceId,
                                               @Param("uid") String uid,
                                               @Param("staticVerifyValue") String staticVerifyValue,
                                               @Param("agentType") String agentType,
                                               @Param("platform") String platform,
                                               @Param("token") String token,
                                               @Param("secondToken") String secondToken,
                                               @Param("clientVersion") String clientVersion);

    /**
     * Puts platform before token and extend last. verifyCenterSendSmsV2 instead places platform
     * after clientVersion and adds secondToken, so each call site must follow its own signature.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendSms")
    HttpRequest<JSONObject> verifyCenterSendSms(@Param("t")     long t,
                                                @Param("deviceId") String deviceId,
                                                @Param("agentType") String agentType,
                                                @Param("platform") String platform,
                                                @Param("token") String token,
                                                @Param("clientVersion") String clientVersion,
                                                @Param("extend") String extend);

    /**
     * Has the same seven keys, in the same order, as verifyCenterSendSmsV2 without extend, ending
     * with platform.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendMail")
    HttpRequest<JSONObject> verifyCenterSendEmailCode(@Param("t")     long t,
                                                @Param("deviceId") String deviceId,
                                                @Param("agentType") String agentType,
                                                @Param("token") String token,
                                                @Param("secondToken") String secondToken,
                                                @Param("clientVersion") String clientVersion,
                                                @Param("platform") String platform);

    /**
     * Matches the list of verifyCenterSendEmailCode plus a trailing extend. Unlike
     * verifyCenterSendSms, it sends secondToken and places platform after clientVersion rather
     * than before token.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendSmsV2")
    HttpRequest<JSONObject> verifyCenterSendSmsV2(@Param("t")     long t,
                                                @Param("deviceId") String deviceId,
                                                @Param("agentType") String agentType,
                                                @Param("token") String token,
                                                @Param("secondToken") String secondToken,
                                                @Param("clientVersion") String clientVersion,
                                                @Param("platform") String platform,
                                                @Param("extend") String extend);

}
