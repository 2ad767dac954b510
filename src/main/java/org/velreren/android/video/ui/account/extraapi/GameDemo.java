/*
 * Static helpers that sign the user in through the interflow SDK. sso first checks interflow
 * support, then asks for the interflow user info. If that user is logged in, it fetches an
 * interflow token and exchanges it with InterflowApi.opt_login, showing a toast for the result. An
 * unsupported SDK or a logged-out user opens PhoneAccountActivity instead, and a failed user-info
 * request can trigger one registration followed by a retry.
 */
package org.velreren.android.video.ui.account.extraapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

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

public class GameDemo {
    private GameDemo() {
    }

    /**
     * @param registerWhenFail 获取用户信息失败时，是否需要先注册再重试
     */
    public static void sso(final boolean registerWhenFail, final Activity activity) {

        // Without interflow support there is nothing to query, so the else branch goes straight to
        // the phone login page.
        if (InterflowSdk.isIqiyiSupport(Passport.getApplicationContext())) {
            InterflowSdk.getIqiyiUserInfo(new GetIqiyiUserInfoCallback() {
                @Override
                public void onGetIqiyiUserInfo(Bundle userInfo) {
                    // If the key is absent, Bundle.getBoolean yields false, so missing info also
                    // leads to the login page.
                    if (userInfo.getBoolean("KEY_INFO_ISLOGIN")) {
                        InterflowSdk.getInterflowToken(new GetInterflowTokenCallback() {
                            @Override
                            public void onGetInterflowToken(String token) {
                                // The token is exchanged for a login here; every outcome only
                                // shows a toast and none navigates.
                                InterflowApi.opt_login(token, new RequestCallback() {
                                    @Override
                                    public void onSuccess() {
                                        Passport.basecore().toast(activity, "登录成功");
                                    }

                                    @Override
                                    public void onFailed(String errorCode, String message) {
                                        Passport.basecore().toast(activity, "登录失败");
                                    }

                                    @Override
                                    public void onNetworkError() {
                                        Passport.basecore().toast(activity, "onNetworkError");
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                // A failed token fetch shows the same toast text as a network
                                // error from opt_login.
                                Passport.basecore().toast(activity, "onNetworkError");
                            }
                        });
                    } else {
                        // 跳转--登录
                        activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
                    }
                }

                @Override
                public void onFail() {
                    // When registerWhenFail is false, a failure falls back to the login page.
                    if (registerWhenFail) {
                        // After a successful registration, sso runs again with registerWhenFail
                        // set to false. A second failure to read user info then opens the login
                        // page instead of registering again, so there is at most one retry.
                        InterflowSdk.gameRegisterSign(new GameRegisterSignCallback() {
                            @Override
                            public void onSuccess() {
                                sso(false, activity);
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                // Registration failure falls back to the login page; errorMsg is
                                // not shown.
                                activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
                            }
                        });
                    } else {
                        activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
                    }
                }
            });
        } else {
            // 跳转--登录
            activity.startActivity(new Intent(activity, PhoneAccountActivity.class));
        }
    }

    /**
     * Starts the extra-API sub login; both callback bodies are empty, so the result is neither
     * reported nor acted on.
     */
    public static void subLogin() {
        PassportExtraApi.subLogin(new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
            }

            @Override
            public void onFailed(Object obj) {
            }
        });
    }
}
