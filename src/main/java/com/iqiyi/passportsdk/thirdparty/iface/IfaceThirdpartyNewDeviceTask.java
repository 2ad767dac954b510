/*
 * Completes a third-party login on a new device by calling a mobile token-login endpoint with an
 * area code, phone number and auth code. getUrl builds a GET URL and adds the pending device token
 * held in LoginFlow when the flow asks for device verification. parse reads the reply, stores the
 * user in LoginFlow on success and returns the response code for the caller to branch on.
 */
package com.iqiyi.passportsdk.thirdparty.iface;

import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;

public class IfaceThirdpartyNewDeviceTask extends AbsParser<String> {
	private static final String url = "https://passport.example/apis/phone/mobile_thirdparty_token_login.action";

	/**
	 * requestType 18, serviceId 1 and new_device_login=1 are fixed values. Only the device token
	 * is passed through PsdkUtils.encoding, and then CommonParams.appendForGet adds the shared
	 * query parameters.
	 */
	public String getUrl(String areaCode, String cellNumber, String token) {		
	    StringBuilder sb = new StringBuilder(url);
        sb.append("?");
        //必填参数
        sb.append("requestType=").append(18).append("&");
        sb.append("area_code=").append(areaCode).append("&");
        sb.append("cellphoneNumber=").append(cellNumber).append("&");
        sb.append("authCode=").append(token).append("&");
        sb.append("serviceId=").append(1).append("&");
        sb.append("new_device_login=").append(1);
        if (LoginFlow.get().isNeedVerifyDevice()) {
            sb.append("&").append("token=").append(PsdkUtils.encoding(LoginFlow.get().getNewdevice_token()));
        }
        return CommonParams.appendForGet(sb.toString());
	}

	@Override
	public String parse(JSONObject json) {
		if (json == null) {
			return null;
		}

		UserInfo.LoginResponse thirdLogin = new UserInfo.LoginResponse();

		String code = readString(json, "code");
		JSONObject data = readObj(json, "data");

		// imgtype is read for every code, but it reaches LoginFlow only on success, since
		// thirdLogin is stored only in that branch.
		thirdLogin.imgtype = readInt(data, "imgtype");  //获取image_type
		if ("A00000".equals(code)) {
			// This reply nests the cookie under cookie_qencry.value, names the user fields
			// nickname and phoneno, and uses guidResult rather than guid.
			final JSONObject cookie_qencry = readObj(data, "cookie_qencry");
			final JSONObject userinfo = readObj(data, "userinfo");
			final JSONObject guidResult = readObj(data, "guidResult");
			thirdLogin.setUserId(readString(userinfo, "uid"));
			thirdLogin.cookie_qencry = readString(cookie_qencry, "value");
			thirdLogin.uname = readString(userinfo, "nickname");
			thirdLogin.phone = readString(userinfo, "phoneno");
			if (guidResult != null) {
                    thirdLogin.privilege_content = readString(guidResult, "privilege_content");
                    thirdLogin.choose_content = readString(guidResult, "choose_content");
                    thirdLogin.accept_notice = readString(guidResult, "accept_notice");
                    thirdLogin.bind_type = readString(guidResult, "bind_type");
                }

            LoginFlow.get().setThirdLoginResponse(thirdLogin);
		}

		return code;
	}

}
