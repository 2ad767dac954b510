/*
 * Fetches a set of server switches with one GET request and caches each one as a boolean in the
 * store named by SP_NAME, which the isOpen getters read back. requestSwitch is asynchronous, so a
 * getter returns whatever the last successful fetch saved for its key, or false if nothing was
 * ever saved. A failed request changes nothing.
 */
package com.iqiyi.passportsdk.mdevice;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.http.HttpRequest;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.utils.PassportLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchApi {

    private static final String TAG = "SwitchApi";

    private static final String SP_NAME = "com.iqiyi.passportsdk.SharedPreferences";

    private static final String OPEN_MASTER_DEVICE = "OPEN_MASTER_DEVICE";
    private static final String OPEN_ACCOUNT_PROTECT = "OPEN_ACCOUNT_PROTECT";
    private static final String OPEN_EDIT_PHONE = "OPEN_EDIT_PHONE";
    private static final String OPEN_APPEAL_SYS = "OPEN_APPEAL_SYS";
    public static final String OPEN_USERINFO_GUIDE = "OPEN_USERINFO_GUIDE";

    public static void requestSwitch() {
        HttpRequest<JSONObject> request = HttpRequest.create(JSONObject.class)
                .method(HttpRequest.GET)
                .url("https://puma-api.iqiyi.com/kestrel/fetch?key=passport-{switch-[all]}")
                .callback(new ICallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // The switches arrive as a JSON document encoded inside the string field
                        // value, so that string is parsed a second time. A missing value gives an
                        // empty string, which fails to parse, is logged, and saves nothing.
                        if ("A00000".equals(res.optString("code"))) {
                            String value = res.optString("value");
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(value);
                            } catch (JSONException e) {
                                PassportLog.d(TAG, "requestSwitch:%s", e.getMessage());
                            }
                            if (jsonObject != null) {
                                // optInt returns 0 for a missing key, and only exactly 1 counts as
                                // on. For example, with value {"master_dev":1,"dev_admin":2},
                                // OPEN_MASTER_DEVICE is saved as true and the other four keys as
                                // false.
                                int dev_master = jsonObject.optInt("master_dev");
                                int dev_admin = jsonObject.optInt("dev_admin");
                                int mod_phone_num = jsonObject.optInt("mod_phone_num");
                                int appeal_sys = jsonObject.optInt("appeal_sys");
                                int guide_edit_userinfo = jsonObject.optInt("guide_edit_userinfo");
                                Passport.basecore().saveKeyValue(OPEN_MASTER_DEVICE, dev_master == 1, SP_NAME);
                                Passport.basecore().saveKeyValue(OPEN_ACCOUNT_PROTECT, dev_admin == 1, SP_NAME);
                                Passport.basecore().saveKeyValue(OPEN_EDIT_PHONE, mod_phone_num == 1, SP_NAME);
                                Passport.basecore().saveKeyValue(OPEN_APPEAL_SYS, appeal_sys ==1, SP_NAME);
                                Passport.basecore().saveKeyValue(OPEN_USERINFO_GUIDE, guide_edit_userinfo ==1, SP_NAME);
                            }
                        }
                    }

                    // The empty handler leaves the previously saved switches in place.
                    @Override
                    public void onFailed(Object info) {

                    }
                });

        // Only hands the request to the shared HTTP proxy; the result arrives later in the
        // callback above.
        Passport.getHttpProxy().request(request);
    }

    public static boolean isOpenMasterDevice() {
        // The default false covers the time before any fetch has completed.
        return Passport.basecore().getValue(OPEN_MASTER_DEVICE, false, SP_NAME);
    }

    public static boolean isOpenAccountProtect() {
        return Passport.basecore().getValue(OPEN_ACCOUNT_PROTECT, false, SP_NAME);
    }

    public static boolean isOpenEditPhone() {
        return Passport.basecore().getValue(OPEN_EDIT_PHONE, false, SP_NAME);
    }

    public static boolean isOpenAppealSys() {
        return Passport.basecore().getValue(OPEN_APPEAL_SYS, false, SP_NAME);
    }

    public static boolean isOpenEditGuide() {
        return Passport.basecore().getValue(OPEN_USERINFO_GUIDE, false, SP_NAME);
    }

}
