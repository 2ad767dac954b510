/*
 * Reads the verify-center init reply into a VerifyCenterInitResult that is returned on every path,
 * never null. On code "A00000" it fills the captcha type, the list of available captcha names, and
 * the token, second token, content and service number from data.initData. On any other code only
 * msg is copied.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.utils.PassportLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.utils.JsonUtil;

public class VerifyCenterInitParser extends AbsParser<VerifyCenterInitResult> {
    @Override
    public VerifyCenterInitResult parse(JSONObject json) {
        VerifyCenterInitResult verifyCenterInitResult = new VerifyCenterInitResult();
        verifyCenterInitResult.setCode(readString(json, "code"));

        if ("A00000".equals(verifyCenterInitResult.getCode())) {
            JSONObject data = readObj(json, "data");
            // When a success reply has no data, only the code is set.
            if (data != null) {
                verifyCenterInitResult.setCaptchaType(readString(data, "captchaType"));

                JSONArray availableCaptchaListArray = JsonUtil.readArray(data, "availableCaptchaList");
                // A fresh list is set before the loop. An element that getString cannot read is
                // logged and skipped, so the list can be shorter than the array.
                verifyCenterInitResult.setAvailableCaptchaList(new ArrayList<String>());
                for (int i = 0; i < availableCaptchaListArray.length(); i++) {
                    try {
                        verifyCenterInitResult.getAvailableCaptchaList().add(availableCaptchaListArray.getString(i));
                    } catch (JSONException e) {
                        PassportLog.d("VerifyCenterInitParser ", e.getMessage());
                    }
                }

                JSONObject initData = readObj(data, "initData");
                verifyCenterInitResult.setToken(readString(initData, "token"));
                verifyCenterInitResult.setSecodToken(readString(initData, "secondToken"));
                verifyCenterInitResult.setContent(readString(initData, "content"));
                verifyCenterInitResult.setServiceNum(readString(initData, "serviceNum"));

            }
        } else {
            verifyCenterInitResult.setMsg(readString(json, "msg"));
        }


        return verifyCenterInitResult;
    }
}
