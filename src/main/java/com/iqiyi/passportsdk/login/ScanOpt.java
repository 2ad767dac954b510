/*
 * Drives a QR-code scan login and the launch of an authorization screen, keeping state between
 * calls in the LoginFlow singleton. doOptLogin passes the scanned code to PassportApi.qrTokenLogin
 * and stores the returned ScannedTerminal. doOPTLoginDirect later confirms using that terminal's
 * device_id, so the first call must succeed before the second for the id to be non-empty. The two
 * launch methods store an AuthorizationCall in LoginFlow and also put it in the intent;
 * onAuthorizationResult reads the stored copy back when the activity returns. Action strings pass
 * through getAuthorizationCallAction in both gotoAuthorization and ifgoAuthrization, so both map a
 * string to the same integer.
 */
package com.iqiyi.passportsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;

import org.velreren.video.module.icommunication.Callback;

public class ScanOpt {

    private static final String TAG = "ScanOpt";

    private ScanOpt() {
        // Throwing here also blocks creating an instance through reflection, since every member is
        // static.
        throw new IllegalStateException("Utility class");
    }

    public static void doOptLogin(String qrcode, final Callback<String> callback) {
        PassportApi.qrTokenLogin(qrcode, new ICallback<ScannerParser.ScannedTerminal>() {
            @Override
            public void onSuccess(ScannerParser.ScannedTerminal res) {
                // Code A00000 saves the terminal and then reports success with a null payload,
                // while code P00908 reports success carrying the server message, so a caller tells
                // the two apart by whether the string is null. A null result or any other code
                // goes to onFailed below, which reports a failure with null info.
                if (res != null && "A00000".equals(res.code)) {
                    LoginFlow.get().setScannedTerminal(res);
                    callback.onSuccess(null);
                } else if (res != null && "P00908".equals(res.code)) {
                    callback.onSuccess(res.msg);
                } else{
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(Object info) {
                callback.onFail(null);
            }
        });
    }

    public static void doOPTLoginDirect(String qrcode, final Callback<String> callback) {
        // Stays empty when no earlier doOptLogin stored a terminal, and the confirm request is
        // still sent with the empty id.
        String deviceId = "";
        if (null!=LoginFlow.get().getScannedTerminal()) {
            deviceId = LoginFlow.get().getScannedTerminal().device_id;
        }
        PassportApi.qrTokenLoginConfirm(qrcode,  deviceId, new ICallback<Void>() {
            @Override
            public void onSuccess(Void res) {
                PassportPingback.show("accguard_scan_suc");
                if (null!=callback) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(Object info) {
                if (null!=callback) {
                    callback.onFail(info);
                }
            }
        });
    }

    public static  void ott_token_bind(String qrcode, final Callback<String> callback) {
        PassportApi.ott_token_bind(qrcode, new ICallback<Void>() {
            @Override
            public void onSuccess(Void res) {
                if (null!=callback) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onFailed(Object info) {
                if (null!=callback) {
                    callback.onFail(info);
                }
            }
        });
    }

    public static void gotoAuthorization(Context context, String action, String data, int requestCode, String msg) {
        // startActivityForResult needs an Activity, so any other Context makes this a silent no-op
        // that stores nothing in LoginFlow.
        if (!(context instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) context;
        int callAction = getAuthorizationCallAction(action);
        AuthorizationCall call = new AuthorizationCall();
        call.action = callAction;
        call.data = data;
        call.msg = msg;
        LoginFlow.get().setAuthorizationCall(call);
        Intent intent = new Intent();
        // The target class is resolved inside the calling app's own package.
        intent.setClassName(activity.getPackageName(), "org.velreren.android.video.ui.account.interflow.AuthorizationActivity");
        intent.putExtra("INTENT_LOGINCALL", call);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startAuthorizaActivityForResult(Context context, int mAction, String mTitle, String mIconurl) {
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        AuthorizationCall call = new AuthorizationCall();
        call.action = mAction;
        call.title = mTitle;
        call.iconUrl = mIconurl;
        LoginFlow.get().setAuthorizationCall(call);

        Intent intent = new Intent();
        intent.setClassName(activity.getPackageName(), "org.velreren.android.video.ui.account.interflow.AuthorizationActivity");
        intent.putExtra("INTENT_LOGINCALL", call);
        // Results from this launch come back under the fixed request code 20180816, whereas
        // gotoAuthorization lets the caller choose the code.
        activity.startActivityForResult(intent, 20180816);
    }

    /**
     * The callback fires only for RESULT_OK when the stored call's action is ACTION_QR_NEWDEVICE
     * or ACTION_LOGIN. In every other case it is never called.
     */
    public static void onAuthorizationResult(int resultCode, Callback<String> callback) {
        if (resultCode == Activity.RESULT_OK) {
            // Reads the call stored by the most recent launch, so a second launch before this
            // result arrives replaces the data returned here.
            AuthorizationCall call = LoginFlow.get().getAuthorizationCall();
            if (call != null && (call.action == AuthorizationCall.ACTION_QR_NEWDEVICE || call.action == AuthorizationCall.ACTION_LOGIN)) {
                callback.onSuccess(call.data);
            }
        }
    }

    /**
     * An empty or unparsable action maps to 0, ACTION_LOGIN, so it also returns true.
     */
    public static boolean ifgoAuthrization(String action) {
        int callAction = getAuthorizationCallAction(action);
        return callAction == AuthorizationCall.ACTION_QR_NEWDEVICE || callAction == AuthorizationCall.ACTION_LOGIN;
    }

    private static int getAuthorizationCallAction(String action) {
        // For example "12" yields 12, while null, "" or "abc" all yield 0; the parse failure is
        // only logged.
        if (!TextUtils.isEmpty(action)) {
            try {
                return Integer.parseInt(action);
            } catch (Exception e) {
                PassportLog.d(TAG, "getAuthorizationCallAction:%s", e.getMessage());
            }
        }
        return 0;
    }
}
