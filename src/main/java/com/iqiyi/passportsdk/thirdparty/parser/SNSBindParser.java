/*
 * Parses the raw reply of an SNS binding request and, on success, records the binding on the
 * current user so it can be looked up by SNS type.
 */
package com.iqiyi.passportsdk.thirdparty.parser;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.model.SNSBindInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SNSBindParser extends AbsParser<String> {
	/**
	 * Returns the reply code, an empty string if the text is not valid JSON, or null for null
	 * input. On A00000 the binding goes into mBindMap under the type as text, so 2 is stored as
	 * "2". It replaces any earlier entry for that type, and the map is created on first use.
	 */
	public String parse(int type, String result) {
		if (result == null) {
			return null;
		}
		String code = "";
		try {
			JSONObject json = new JSONObject(result);
			code = readString(json, "code");
			if ("A00000".equals(code)) {
				SNSBindInfo mSNSBindInfo = new SNSBindInfo();
				JSONObject data = readObj(json, "data");
				String access_token = readString(data, "access_token");
				mSNSBindInfo.setAtoken(access_token);
				mSNSBindInfo.setSnstype(type);
				String ouid = readString(data, "ouid");
				mSNSBindInfo.setOuid(ouid);
				String ouname = readString(data, "ouname");
				mSNSBindInfo.setUname(ouname);
				if (Passport.getCurrentUser().mBindMap == null) {
					Passport.getCurrentUser().mBindMap = new HashMap<>();
				}
				Passport.getCurrentUser().mBindMap.put(type + "", mSNSBindInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return code;
	}

	@Override
	public String parse(JSONObject jsonRoot) {
		return null;
	}
}
