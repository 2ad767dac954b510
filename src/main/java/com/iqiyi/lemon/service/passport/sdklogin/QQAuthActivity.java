/*
 * Runs a QQ sign-in as soon as the activity is created and passes the returned openid, access
 * token and expiry to the callback stored in DemoCallbackHolder. onCreate starts the login, and
 * onActivityResult feeds the login screen's result back to the Tencent instance. On every outcome
 * the inner listener notifies the callback, then releases the Tencent resources and finishes the
 * activity.
 */
package com.iqiyi.lemon.service.passport.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthActivity extends Activity {

    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        login();
    }

    public void login(){
        mTencent = Tencent.createInstance("QQ appid",getApplicationContext());
        // mTencent is assigned here, before any activity result can arrive, and onActivityResult
        // relies on that.
        mTencent.login(this,"all",new BaseUiListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mTencent.onActivityResult(requestCode,resultCode,data);
    }

    private class BaseUiListener implements IUiListener{

        @Override
        public void onComplete(Object response) {
            if (null != response && response instanceof JSONObject){
                JSONObject jsonObject = (JSONObject)response;
                Bundle bundle = new Bundle();
                // These Bundle keys are the contract with the callback, and openid travels under
                // uid; fields missing from the response come back from optString as empty strings.
                bundle.putString("uid",jsonObject.optString("openid"));
                bundle.putString("access_token",jsonObject.optString("access_token"));
                bundle.putString("expires_in",jsonObject.optString("expires_in"));
                DemoCallbackHolder.get().callback.callback(bundle);
                mTencent.releaseResource();
                finish();
            }else{
                // Failure, error and cancel all report a null Bundle, but only when a callback has
                // been registered.
                if (null != DemoCallbackHolder.get() && null != DemoCallbackHolder.get().callback){
                    DemoCallbackHolder.get().callback.callback(null);
                }
                mTencent.releaseResource();
                finish();
            }
        }

        @Override
        public void onError(UiError e) {
            if (null != DemoCallbackHolder.get() && null != DemoCallbackHolder.get().callback){
                DemoCallbackHolder.get().callback.callback(null);
            }
            mTencent.releaseResource();
            finish();
        }

        @Override
        public void onCancel() {
            if (null != DemoCallbackHolder.get() && null != DemoCallbackHolder.get().callback){
                DemoCallbackHolder.get().callback.callback(null);
            }
            mTencent.releaseResource();
            finish();
        }
    }
}
