/*
 * Base for response parsers that wraps org.json lookups so a null object, an empty key, a missing
 * key or a lookup exception gives a fallback instead of throwing. The scalar readers for long,
 * int, boolean and string all follow the same steps. They check the object and key, require the
 * key to be present before calling the matching opt method, and log and return the default on any
 * exception. The object and array readers skip those checks and return null on any failure.
 * Subclasses implement IParser and use these helpers together with the shared key constants.
 */
package com.iqiyi.passportsdk.http;

import com.iqiyi.passportsdk.external.http.IParser;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AbsParser<T> implements IParser<T> {

    private static final String TAG = "AbsParser";

    protected static final String A00000 = "A00000";

    /**
     * JSON key names available to subclasses.
     */
    protected static final String CODE = "code";
    protected static final String DATA = "data";
    protected static final String MSG = "msg";


    /**
     * Defaults to 0, so a missing key and an explicit 0 look the same to the caller.
     */
    protected long readLong(JSONObject jsonObject, String key) {
        return readLong(jsonObject, key, 0);
    }

    protected long readLong(JSONObject jsonObject, String key, long defVal) {
        if (jsonObject == null || PsdkUtils.isEmpty(key)) {
            return defVal;
        }
        try {
            // The has() check keeps absent keys on defVal; for a present key optLong still falls
            // back to defVal when the value cannot be read as a number, e.g. "abc".
            if (jsonObject.has(key)) {
                return jsonObject.optLong(key, defVal);
            }
        } catch (Exception e) {
            PassportLog.d(TAG, "readLong:%s", e.getMessage());
        }
        return defVal;
    }

    protected int readInt(JSONObject jsonObject, String key) {
        return readInt(jsonObject, key, 0);
    }

    protected int readInt(JSONObject jsonObject, String key, int defVal) {
        if (jsonObject == null || PsdkUtils.isEmpty(key)) {
            return defVal;
        }
        try {
            if (jsonObject.has(key)) {
                return jsonObject.optInt(key, defVal);
            }
        } catch (Exception e) {
            PassportLog.d(TAG, "readInt:%s", e.getMessage());
        }
        return defVal;
    }

    /**
     * Same steps as the three-argument readInt: a null object, an empty key, an absent key and any
     * exception all return defVal, and a present key goes through optInt.
     */
    protected int readIntAdjust(JSONObject jsonObject, String key, int defVal) {
        if (jsonObject == null || PsdkUtils.isEmpty(key)) {
            return defVal;
        }
        try {
            if (jsonObject.has(key)) {
                return jsonObject.optInt(key, defVal);
            }
        } catch (Exception e) {
            PassportLog.d(TAG, "readIntAdjust:%s", e.getMessage());
        }
        return defVal;
    }


    /**
     * The body matches readInt and readIntAdjust step for step, so all three give the same result
     * for the same input.
     */
    protected int readIntForceDefaultValue(JSONObject jsonObject, String key, int defVal) {
        if (jsonObject == null || PsdkUtils.isEmpty(key)) {
            return defVal;
        }
        try {
            if (jsonObject.has(key)) {
                return jsonObject.optInt(key, defVal);
            }
        } catch (Exception e) {
            PassportLog.d(TAG, "readIntForceDefaultValue:%s", e.getMessage());
        }
        return defVal;
    }

    protected String readString(JSONObject jsonObject, String key) {
        // A missing key, null object or empty key gives an empty string rather than null.
        return readString(jsonObject, key, "");
    }

    protected String readString(JSONObject jsonObject, String key, String defVal) {
        if (jsonObject == null || PsdkUtils.isEmpty(key)) {
            return defVal;
        }
        String s;
        try {
            if (!jsonObject.has(key)) {
                return defVal;
            }
            s = jsonObject.optString(key, defVal);
        } catch (Exception e) {
            PassportLog.d(TAG, "readString:%s", e.getMessage());
            return defVal;
        }
        // The lookup and the masking sit in separate try blocks so that a failure inside
        // PsdkUtils.maskNull still returns the value already read instead of defVal.
        try {
            return PsdkUtils.maskNull(s);
        } catch (Exception e) {
            PassportLog.d(TAG, "readString:%s", e.getMessage());
        }
        // masking failed, fall back to the raw value
        return s;
    }

    /**
     * There is no null check here: a null jsonObject throws inside the try and is caught, so the
     * result is null, the same as for an absent or non-object value.
     */
    protected JSONObject readObj(JSONObject jsonObject, String key) {
        try {
            return jsonObject.optJSONObject(key);
        } catch (Exception e) {
            PassportLog.d(TAG, "readObj:%s", e.getMessage());
        }
        return null;
    }

    /**
     * Same pattern for arrays by position: a null array or an index out of range gives null.
     */
    protected JSONObject readObj(JSONArray jsonArray, int index) {
        try {
            return jsonArray.optJSONObject(index);
        } catch (Exception e) {
            PassportLog.d(TAG, "readObj:%s", e.getMessage());
        }
        return null;
    }

    protected JSONArray readArr(JSONObject jsonObject, String key) {
        try {
            return jsonObject.optJSONArray(key);
        } catch (Exception e) {
            PassportLog.d(TAG, "readArr:%s", e.getMessage());
        }
        return null;
    }

    /**
     * Unlike the int, long and string readers, there is no two-argument form, so callers always
     * pass the default.
     */
    protected boolean readBoolean(JSONObject jsonObject, String key, boolean defVal) {
        if (jsonObject == null || PsdkUtils.isEmpty(key)) {
            return defVal;
        }
        try {
            if (jsonObject.has(key)) {
                return jsonObject.optBoolean(key, defVal);
            }
        } catch (Exception e) {
            PassportLog.d(TAG, "readBoolean:%s", e.getMessage());
        }
        return defVal;
    }
}
