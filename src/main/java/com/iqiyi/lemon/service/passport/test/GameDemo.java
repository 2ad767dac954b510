/*
 * Helpers for signing a game in through the passport interflow SDK. sso checks for interflow
 * support and reads the user info. For a signed-in user it trades an interflow token for a login
 * through InterflowApi.opt_login and reports the outcome in toasts. It opens PhoneAccountActivity
 * when interflow is unsupported, the user is signed out, or the user info cannot be read; in that
 * last case it can first register the game signature and retry once. subLogin sends
 * PassportExtraApi.subLogin and only logs a successful reply.
 */
package com.iqiyi.lemon.service.passport.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.GetIqiyiUserInfoCallback;
import com.iqiyi.passportsdk.register.RequestCallback;

import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.extraapi.PassportExtraApi;
import org.velreren.basecore.widget.ToastUtils;

public class GameDemo {


    /**
     * registerWhenFail allows one signature registration and retry if reading the user info fails;
     * the retry passes false, so the recursion stops after at most one extra sso call.
     */
    public static void sso(final boolean registerWhenFail , final Activity activity) {

        if (InterflowSdk.isIqiyiSupport(Passport.getApplicationContext())) {
            InterflowSdk.getIqiyiUserInfo(new GetIqiyiUserInfoCallback() {
                @Override
                public void onGetIqiyiUserInfo(Bundle userInfo) {
                    // Only KEY_INFO_ISLOGIN decides the branch: true leads to the token login,
                    // false to PhoneAccountActivity.
                    boolean uIsLogin = userInfo.getBoolean("KEY_INFO_ISLOGIN");
                    String uName = userInfo.getString("KEY_INFO_UNAME");
                    String uIcon = userInfo.getString("KEY_INFO_UICON");
                    if (uIsLogin) {
                        //已登录时获取互通token并登录
                        InterflowSdk.getInterflowToken(new GetInterflowTokenCallback() {
                            // The token goes straight into opt_login, and success, failure and
                            // network error each just show a toast on the given activity.
                            @Override
                            public void onGetInterflowToken(String iftoken) {
                                //游戏登陆
                                InterflowApi.opt_login(iftoken, new RequestCallback() {
                                    @Override
                                    public void onSuccess() {
                                        //通知游戏登录成功
                                        ToastUtils.makeText(activity, "登录成功", 0).show();


                                    }

                                    @Override
                                    public void onFailed(String code, String reason) {
                                        //通知游戏登录失败
                                        ToastUtils.makeText(activity, "登录失败", 0).show();
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        ToastUtils.makeText(activity, "onNetworkError", 0).show();
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                // A failure to get the token shows the same text as a network
                                // error during login.
                                ToastUtils.makeText(activity, "onNetworkError", 0).show();
                            }
                        });
                    } else {
                        activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
                    }
                }

                @Override
                public void onFail() {
                    if(registerWhenFail){
                        //注册游戏签名
                        InterflowSdk.gameRegisterSign(new GameRegisterSignCallback() {
                            // After a successful registration sso runs again with registerWhenFail
                            // set to false, so a second user-info failure goes straight to
                            // PhoneAccountActivity.
                            @Override
                            public void onSuccess() {
                                //回调成功，进行登陆
                                sso(false,activity);
                            }

                            @Override
                            public void onFail(String reason) {
                                //回调失败，走老流程
                                activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
                            }
                        });
                    } else {
                        activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
                    }
                }
            });
        } else {
            // Without interflow support the flow never contacts the SDK and opens
            // PhoneAccountActivity at once.
            activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
        }
    }

    /**
     * Each call sends a new request, and the failure callback has an empty body, so only success
     * has a visible effect: a debug log line tagged subLogin.
     */
    public static void subLogin() {
            PassportExtraApi.subLogin(new ICallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Log.d("subLogin",jsonObject.toString());
                }

                @Override
                public void onFailed(Object o) {

                }
            });
    }
}
