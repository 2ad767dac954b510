/*
 * Links the signed-in passport account to a third-party single sign-on account through one lazily
 * created shared instance. bind and customLogin fetch an access token and phone number with
 * ThirdpartyApi.getAtokenAndPhone and hand them to the sdkLogin client. loginAndBind first logs in
 * by auth cookie and then calls bind. The callback stored by bind or customLogin is shared state:
 * the async responses and onActivityResult both report through it. Failures are integer codes: 100
 * for no usable login, 101 for a failed token request, and 103 to 106 for activity results that
 * are not RESULT_OK.
 */
package com.iqiyi.passportsdk.thirdparty.baidu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyApi;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;

public class BaiduPassportBinder {
    
    /**
     * Request codes that onActivityResult compares against to tell a login result from a bind
     * result.
     */
    public static final int   REQUEST_LOGIN  = 2015;
    public static final int   REQUEST_BIND   = 2016;

    private static BaiduPassportBinder      sInstance;
    /**
     * Held weakly so that storing the context here does not keep it from being garbage collected.
     */
    private WeakReference<Context>          contextRef;
    /**
     * Callback from the latest bind or customLogin call; each call overwrites it, and later
     * responses and activity results go to whichever callback was stored last.
     */
    private BaiduBindCallback               callback;
    
    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BaiduPassportBinder getInstance() {
        if (sInstance == null) {
            sInstance = new BaiduPassportBinder();
        }
        return sInstance;
    }

    /**
     * Building the single instance runs initBaiduSapi, so this initialisation happens once per
     * process.
     */
    private BaiduPassportBinder() {
        Passport.client().sdkLogin().initBaiduSapi();
    }

    /**
     * RESULT_OK for either request code passes the stored callback to onBaiduSSOSuccess. Otherwise
     * a canceled bind reports 103 and any other bind result 104; a canceled login reports 105 and
     * any other login result 106. Other request codes, or a call before any callback is stored, do
     * nothing.
     */
    public void onActivityResult(int requestCode, int resultCode) {
        if (callback == null) return;
        
        if(requestCode == REQUEST_BIND) {
            if(resultCode == Activity.RESULT_OK) {
                Passport.client().sdkLogin().onBaiduSSOSuccess(callback);
            } else if(resultCode == Activity.RESULT_CANCELED) {
                callback.onFailure(103);
            } else {
                callback.onFailure(104);
            }
        } else if(requestCode == REQUEST_LOGIN) {
            if(resultCode == Activity.RESULT_OK) {
                Passport.client().sdkLogin().onBaiduSSOSuccess(callback);
            } else if(resultCode == Activity.RESULT_CANCELED) {
                callback.onFailure(105);
            } else {
                callback.onFailure(106);
            }
        }
    }

    public void loginAndBind(String cookie, final Context context, final BaiduBindCallback cb) {
        ModuleManager moduleManager = ModuleManager.getInstance();
        UserInfo userInfo = (UserInfo)moduleManager.getPassportModule().getDataFromModule(
                PassportExBean.obtain(101));
        // The stored login cookie is used only when no cookie is passed in and a login response
        // exists.
        if (TextUtils.isEmpty(cookie) && userInfo.getLoginResponse() != null) cookie =  userInfo.getLoginResponse().cookie_qencry;
        if(TextUtils.isEmpty(cookie)) {
            cb.onFailure(100);
            return;
        }
        // After a successful login it continues with bind and no extension bundle; a failed login
        // and a network error both report 100.
        Passport.loginByAuth(cookie, new RequestCallback() {
            @Override
            public void onSuccess() {
                bind(context, null, cb);
            }

            @Override
            public void onFailed(String code, String reason) {
                cb.onFailure(100);
            }
            @Override
            public void onNetworkError() {
                cb.onFailure(100);
            }
        });
    }

    public void bind(Context context, final Bundle extension, final BaiduBindCallback callback) {
        ModuleManager moduleManager = ModuleManager.getInstance();
        UserInfo userInfo = (UserInfo)moduleManager.getPassportModule().getDataFromModule(
                PassportExBean.obtain(101));
        // bind needs an existing login response with a non-empty cookie and reports 100 otherwise.
        if (userInfo.getLoginResponse() == null
                || TextUtils.isEmpty(userInfo.getLoginResponse().cookie_qencry)) {
            callback.onFailure(100);
            return;
        }
        // Both fields are set before the request because the async handlers read these fields, not
        // the parameters. A second call that starts before the first response arrives replaces
        // them.
        contextRef = new WeakReference<>(context);
        this.callback = callback;
        ThirdpartyApi.getAtokenAndPhone(new ICallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json) {
                String accessToken = json.optString("access_token");
                // The user id is read again when the response arrives, from the login data current
                // at that time.
                final String uid = ((UserInfo)ModuleManager.getInstance().getPassportModule().getDataFromModule(
                        PassportExBean.obtain(101))).getLoginResponse().getUserId();
                String phone = json.optString("phone");
                // A JSON null can come back from optString as the text "null", so that text is
                // treated as an empty value.
                if("null".equals(accessToken)) accessToken = "";
                if("null".equals(phone)) phone = "";

                Passport.client().sdkLogin().baiduSSO(accessToken, uid,
                    phone, extension, contextRef, BaiduPassportBinder.this.callback);
            }

            @Override
            public void onFailed(Object object) {
                BaiduPassportBinder.this.callback.onFailure(101);
            }
        });
    }
    
    /**
     * Only Passport.isLogin is checked here, not the cookie. An empty token or phone is treated as
     * a failed request.
     */
    public void customLogin(final Bundle extension, final BaiduBindCallback callback){

        if(!Passport.isLogin()){
            PassportLog.d("bcustomLogin", "FailureState.QIYILOGIN");
            callback.onFailure(100);
            return;
        }
        BaiduPassportBinder.this.callback = callback;
        PassportLog.d("bcustomLogin", "bundle:%s", String.valueOf(extension));
        ThirdpartyApi.getAtokenAndPhone(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                PassportLog.d("bcustomLogin", "json received");
                String accessToken = json.optString("access_token");
                String phone = json.optString("phone");
                if(PsdkUtils.isEmpty(accessToken) || PsdkUtils.isEmpty(phone)){
                    // Goes through this handler's own onFailed, so the caller receives code 101.
                    onFailed("null");
                    return;
                }
                Passport.client().sdkLogin().baiduCustomLogin(
                        accessToken, phone, extension, BaiduPassportBinder.this.callback);

            }

            @Override
            public void onFailed(Object object) {
                PassportLog.d("bcustomLogin", "onFailed,o:%s", String.valueOf(object));
                BaiduPassportBinder.this.callback.onFailure(101);
            }
        });
    }

    
    /**
     * Adapts a module Callback. On success, bduid and bduss go into a new PassportExBean. On
     * failure, the integer state is passed unchanged to onFail.
     */
    public static BaiduBindCallback genCallback(final Callback callback) {
        return new BaiduBindCallback() {
            @Override
            public void onSuccess(String bduid, String bduss) {
                PassportLog.d("bcustomLogin", "uid:%s", bduid);
                PassportExBean bean = PassportExBean.obtain();
                bean.bduid = bduid;
                bean.bduss = bduss;
                callback.onSuccess(bean);
            }
            
            @Override
            public void onFailure(int failureState) {
                PassportLog.d("bcustomLogin", "onFailure,state:%s", failureState);
                callback.onFail(failureState);
            }
        };
    }
}
