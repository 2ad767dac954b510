/*
 * Logs in with an authorization code: getNameValue builds the POST form for the URL from getUrl,
 * and parse reads the JSON reply. On success the user, including any VIP details, is stored in the
 * shared LoginFlow. Other known codes store the tokens that the device-verification, must-verify
 * or register-confirm steps later read from LoginFlow. The object parse returns carries only code
 * and msg.
 */
package com.iqiyi.passportsdk.thirdparty.iface;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PassportLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 携带token调用注册或登录接口
 *
 */
public class IfaceWeixinLoginTask extends AbsParser<UserInfo.LoginResponse> {
    /**
     * type 29 and isapp 1 are fixed, and code is sent unchanged under the key code. The TreeMap
     * keeps keys sorted, and CommonParams.appendForPost adds the shared parameters into the same
     * map.
     */
    public Map<String, String> getNameValue(String code) {
        TreeMap<String, String> nv = new TreeMap<String, String>();
        nv.put("type", "29");
        nv.put("isapp", "1");
        nv.put("verifyPhone","1"); //需要返回手机号
        nv.put("code", code);
        nv.put("envinfo", Passport.getter().getEnvinfo());
        nv.put("union_app", Passport.getter().getUnionApp());
        nv.put("is_reg_confirm","1");
        CommonParams.appendForPost(nv);

        return nv;
    }

    @Override
    public UserInfo.LoginResponse parse(JSONObject jsonRoot) {
        UserInfo.LoginResponse thirdLogin = new UserInfo.LoginResponse();

        // A null reply yields an empty response with no code, so callers see neither success nor a
        // known error code.
        if (jsonRoot == null)
            return thirdLogin;

        String code = readString(jsonRoot, "code");
        String msg = readString(jsonRoot, "msg");
        thirdLogin.code = code;
        thirdLogin.msg = msg;
        JSONObject data = readObj(jsonRoot, "data");

        switch (code) {
            case "A00000":
                // Unlike the save-token reply, user fields here sit directly in data rather than
                // in a userinfo object.
                UserInfo.LoginResponse l = new UserInfo.LoginResponse();
                l.setUserId(readString(data, "uid"));
                l.uname = readString(data, "uname");
                l.cookie_qencry = readString(data, "cookie_qencry");
                l.loginState = readString(data, "login_state");
                l.icon = readString(data, "icon");
                l.accountType = readString(data, "accountType");
                // email is copied only when the key exists, so an absent key leaves the model's
                // default in place.
                if (data != null && data.has("email")) {
                    l.email = readString(data, "email");
                }
                // 解析vip信息  begin
                final UserInfo.Vip vip = new UserInfo.Vip();
                try {
                    final JSONObject v = readObj(data, "qiyi_vip_info");
                    if (v != null) {
                        vip.level = readString(v, "level");
                        vip.status = readString(v, "status");
                        vip.pay_type = readString(v, "pay_type");
                        // Fields read with an empty-string default never end up null from a
                        // missing key, while the others use the two-argument readString.
                        vip.name = readString(v, "name", "");
                        vip.v_type = readString(v, "v_type");
                        vip.type = readString(v, "type");
                        vip.deadline = readString(v, "deadline", "");
                        vip.surplus = readString(v, "surplus", "");
                        vip.channel = readString(v, "channel", "");
                        vip.autoRenew = readString(v, "autoRenew", "");
                    }
                    l.vip = vip;
                // 解析vip信息  end
                }catch(Exception e){
                    PassportLog.d("IfaceWeixinLoginTask", "parse:%s", e.getMessage());
                }
                LoginFlow.get().setThirdLoginResponse(l);
                break;
            case "P00807":
                if (data != null) {
                    LoginFlow.get().setMustverify_token(readString(data, "token", ""));
                }
                break;
            case "P00801":
                if (data != null) {
                    LoginFlow.get().setNewdevice_token(readString(data, "token", ""), true);
                    LoginFlow.get().setNewdevice_phone(readString(data, "phone", ""));
                    LoginFlow.get().setNewdevice_areaCode(readString(data, "area_code", ""));
                }
                break;
            case "P00803":
                if (data != null) {
                    LoginFlow.get().setNewdevice_token(readString(data, "token", ""), true);
                    LoginFlow.get().setNewdevice_email(readString(data, "email", ""));
                }
                break;
            case "P01118":
                if(data != null) {
                    LoginFlow.get().setRegisterConfirmToken(readString(data, "token", ""));
                }
                break;
            // Any other code stores nothing in LoginFlow.
            default:
        }

        return thirdLogin;
    }

    public String getUrl() {
        return "https://passport.example/apis/thirdparty/weixin_callback.action";
    }

}
