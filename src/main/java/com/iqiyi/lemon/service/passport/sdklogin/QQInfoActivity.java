/*
 * Fetches the QQ profile in two steps: a QQ sign-in started from onCreate, then a profile request
 * built from the token and openid that the sign-in returned. BaseUiListener handles the sign-in
 * reply and mGetInfoListener handles the profile reply. The nickname and figureurl_qq_2 fields
 * reach the callback in DemoCallbackHolder as a Bundle, and every failure, error or cancel sends
 * null instead. After its final report each path releases the Tencent resources and finishes the
 * activity.
 */
package com.iqiyi.lemon.service.passport.sdklogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQInfoActivity extends Activity {
    public static final String TAG = "QQInfoActivity: ";
    private Tencent mTencent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getInfo();
    }

    public void getInfo(){

        mTencent = Tencent.createInstance("QQ appid",getApplicationContext());
        mTencent.login(this,"all",new BaseUiListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mTencent.onActivityResult(requestCode,resultCode,data);
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (null != response && response instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) response;
                // The token and openid must be loaded into mTencent before getQQToken is read,
                // because the UserInfo request is built from that token.
                mTencent.setAccessToken(jsonObject.optString("access_token"), "" + jsonObject.optString("expires_in"));
                mTencent.setOpenId(jsonObject.optString("openid"));
                UserInfo info = new UserInfo(QQInfoActivity.this, mTencent.getQQToken());
                // The activity stays open after a successful sign-in and finishes only when
                // mGetInfoListener reports.
                info.getUserInfo(mGetInfoListener);
            }else{
                // Every report in this class calls the holder's callback with no null check, so a
                // callback must be registered before this activity starts.
                DemoCallbackHolder.get().callback.callback(null);
                mTencent.releaseResource();
                finish();
            }
        }

        @Override
        public void onError(UiError e) {
            DemoCallbackHolder.get().callback.callback(null);
            mTencent.releaseResource();
            finish();
        }

        @Override
        public void onCancel() {
            DemoCallbackHolder.get().callback.callback(null);
            mTencent.releaseResource();
            finish();
        }
    }
    /**
     * This listener is created along with the activity instance, so it already exists when the
     * sign-in listener passes it to getUserInfo.
     */
    private IUiListener mGetInfoListener = new IUiListener() {
        public void onComplete(Object response) {
            if (null != response && response instanceof JSONObject) {
                JSONObject obj = (JSONObject)response;
                Bundle bundle = new Bundle();
                bundle.putString("nickname",obj.optString("nickname"));
                bundle.putString("figureurl_qq_2",obj.optString("figureurl_qq_2"));
                DemoCallbackHolder.get().callback.callback(bundle);
                mTencent.releaseResource();
                finish();
            }else{
                DemoCallbackHolder.get().callback.callback(null);
                mTencent.releaseResource();
                finish();
            }
        }

        public void onError(UiError e) {
            DemoCallbackHolder.get().callback.callback(null);
            mTencent.releaseResource();
            finish();
        }

        public void onCancel() {
            DemoCallbackHolder.get().callback.callback(null);
            mTencent.releaseResource();
            finish();
        }
    };

}
