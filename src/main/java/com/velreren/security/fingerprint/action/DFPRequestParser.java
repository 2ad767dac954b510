/*
 * Converts the server's sign response into a DFPAbstractEntity for the HTTP layer. The bytes
 * become JSON through ConvertTool. A response whose code is "0" and whose result object holds
 * non-empty dfp, expireAt and ttl yields FingerPrintData; any other parsed response yields
 * DFPErrorData carrying its message or "Unknown error". Null comes back only when the JSON itself
 * is null, and isSuccessData rejects only that case.
 */
package com.velreren.security.fingerprint.action;

import android.text.TextUtils;

import com.velreren.security.fingerprint.entity.DFPAbstractEntity;
import com.velreren.security.fingerprint.entity.DFPErrorData;
import com.velreren.security.fingerprint.entity.FingerPrintData;

import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.net.convert.IResponseConvert;
import org.velreren.net.toolbox.ConvertTool;

public class DFPRequestParser implements IResponseConvert<DFPAbstractEntity> {

    // 请求结果标识
    private static final String SUCCESS_CODE = "0";

    // 请求json 字段 code, message, result(dfp, ttl, expire)
    private static final String RESPONSE_CODE = "code";
    private static final String RESPONSE_MESSAGE = "message";
    private static final String RESPONSE_RESULT = "result";

    private static final String DFP = "dfp";
    private static final String EXPIRE_AT = "expireAt";
    private static final String TTL = "ttl";

    @Override
    public DFPAbstractEntity convert(byte[] data, String charset) throws Exception {
        JSONObject jsonObject = ConvertTool.convertToJSONObject(data, charset);
        return parseData(jsonObject);
    }

    private DFPAbstractEntity parseData(JSONObject jsonObject) {
        DebugLog.d("FingerPrint", "parseData data : ", jsonObject);
        if (jsonObject == null) {
            return null;
        }

        // The code is read with optString, so a numeric 0 and the string "0" both match.
        if (jsonObject.has(RESPONSE_CODE) && SUCCESS_CODE.equals(jsonObject.optString(RESPONSE_CODE))
                && jsonObject.has(RESPONSE_RESULT) && jsonObject.optJSONObject(RESPONSE_RESULT) != null) {
            JSONObject object = jsonObject.optJSONObject(RESPONSE_RESULT);
            String fingerPrint = object.optString(DFP);
            String expireAt = object.optString(EXPIRE_AT);
            String ttl = object.optString(TTL);
            // If any of the three values is missing or empty, control falls through to the error
            // path even though the code was "0".
            if (!TextUtils.isEmpty(fingerPrint) && !TextUtils.isEmpty(expireAt) && !TextUtils.isEmpty(ttl)) {
                return new FingerPrintData(fingerPrint, expireAt, ttl);
            }
        }

        // 有message 就当成错误数据返回
        if (jsonObject.has(RESPONSE_MESSAGE)) {
            return new DFPErrorData(jsonObject.optString(RESPONSE_MESSAGE));
        }
        return new DFPErrorData("Unknown error"); // 未知错误
    }

    @Override
    public boolean isSuccessData(DFPAbstractEntity fingerPrintData) {
        // DFPErrorData passes this check; RequestDFP tells it apart from FingerPrintData with
        // instanceof in onResponse.
        return fingerPrintData != null;
    }
}
