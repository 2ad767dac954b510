/*
 * Sends a third-party account's token to the passport save_auth_token endpoint and turns the reply
 * into login state. Callers post the map from getNameValue to the URL from getUrl, then hand the
 * JSON reply to parse. parse returns only the code and message. The logged-in user and any
 * follow-up tokens for the device-verification, must-verify or register-confirm steps are written
 * into the shared LoginFlow singleton, where later steps read them.
 */
package com.iqiyi.passportsdk.thirdparty.iface;

import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 *   第三方SNS携token调用注册或登录接口
 */
public class IfaceSaveAuthTokenTask extends AbsParser<UserInfo.LoginResponse> {
	/**
	 * Builds the POST form in a TreeMap, so keys come out sorted, and CommonParams.appendForPost
	 * adds the shared parameters into the same map before it is returned. snsType is sent as its
	 * decimal text, for example 2 becomes "2".
	 */
	public Map<String, String> getNameValue(int snsType, String snsOuid, String snsUser, String snsAtoken,String expire, String icon) {
		TreeMap<String, String> nv = new TreeMap<String, String>();
		nv.put("source", snsType + "");
		nv.put("ouid", snsOuid);
		nv.put("atoken", snsAtoken);
		nv.put("ouname", snsUser);
		nv.put("expire", expire);
		nv.put("verifyPhone","1");  //需要返回手机号
		nv.put("is_reg_confirm","1");
		nv.put("union_app", Passport.getter().getUnionApp());
		// icon is sent only when non-empty, while the other values go in as given.
		if (!TextUtils.isEmpty(icon)) {
			nv.put("icon", icon);
		}
        nv.put("envinfo", Passport.getter().getEnvinfo());
		CommonParams.appendForPost(nv);

		return nv;
	}

	@Override
	public UserInfo.LoginResponse parse(JSONObject jsonRoot) {
		UserInfo.LoginResponse l = new UserInfo.LoginResponse();

		String code = readString(jsonRoot, "code");
		String msg = readString(jsonRoot, "msg");
		l.code = code;
		l.msg = msg;
		JSONObject data = readObj(jsonRoot, "data");

		// Codes not listed here leave LoginFlow untouched, and the caller still gets code and msg.
		switch (code) {
			case "A00000":
                final JSONObject userinfo = readObj(data, "userinfo");
                final JSONObject guidResult = readObj(data, "guid");


                // A separate response object holds the user, because the returned object carries
                // only code and msg.
                UserInfo.LoginResponse thirdLogin = new UserInfo.LoginResponse();
                thirdLogin.setUserId(readString(userinfo, "uid"));
                thirdLogin.cookie_qencry = readString(data, "authcookie");
                thirdLogin.uname = readString(userinfo, "uname");
                thirdLogin.phone = readString(userinfo, "phone");
                if (guidResult != null) {
                    thirdLogin.privilege_content = readString(guidResult, "privilege_content");
                    thirdLogin.choose_content = readString(guidResult, "choose_content");
                    thirdLogin.accept_notice = readString(guidResult, "accept_notice");
                    thirdLogin.bind_type = readString(guidResult, "bind_type");
                }
                LoginFlow.get().setThirdLoginResponse(thirdLogin);

                break;
			// The token-bearing cases below store values only when data is present, and a missing
			// key stores an empty string.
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
		}

		return l;
	}

	public String getUrl() {
		return "https://passport.example/apis/thirdparty/save_auth_token.action";
	}

}
