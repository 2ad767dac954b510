/*
 * Runs a two-step server sequence that completes a registration followed by a login. It shows a
 * loading bar, confirms the registration with the token held in LoginFlow, and only after that
 * succeeds logs in with the auth cookie also held in LoginFlow. Every callback first dismisses the
 * loading bar. It then either finishes the activity, shows a toast, shows a ConfirmDialog with the
 * server's message and code, or jumps to another page. The one shared instance has no fields, so
 * all context comes from the activity passed in.
 */
package org.velreren.android.video.ui.account.login.helper;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;

/**
 * Finishes a third-party login whose account had to be registered first: the user has accepted
 * the protocol, the server confirms the registration and the new account logs in.
 */
public class RegisterLoginHelper {
    /**
     * Created eagerly; since the class keeps no state, every caller can share this one instance.
     */
    private static final RegisterLoginHelper INSTANCE = new RegisterLoginHelper();

    public static RegisterLoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * LoginFlow must already hold the confirm token and the auth cookie. The callbacks call back
     * into this activity, so it is kept referenced until the server answers.
     */
    public void confirmRegister(final AccountBaseActivity activity) {
        activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        RegisterManager.getInstance().userRegisterConfirm(LoginFlow.get().getRegisterConfirmToken(), "",
                new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        // The login is nested in the confirm success callback, so it never starts
                        // before the registration is confirmed.
                        Passport.loginByAuth(LoginFlow.get().getRegisterAuthcookie(), new RequestCallback() {
                            @Override
                            public void onSuccess() {
                                activity.dismissLoadingBar();
                                Passport.basecore().toast(activity, R.string.psdk_login_success);
                                // On a full success the page closes after the toast.
                                activity.finish();
                            }

                            @Override
                            public void onFailed(String code, String msg) {
                                activity.dismissLoadingBar();
                                // A failed login leaves the page open and shows the server's
                                // message and code.
                                ConfirmDialog.show(activity, msg, code, activity.getRpage());
                            }

                            @Override
                            public void onNetworkError() {
                                activity.dismissLoadingBar();
                                Passport.basecore().toast(activity, R.string.psdk_tips_network_fail_and_try);
                            }
                        });
                    }

                    /**
                     * P00801 wants the new device verified, P00807 the phone; the tokens for both
                     * are in LoginFlow by now.
                     */
                    @Override
                    public void onFailed(String code, String msg) {
                        activity.dismissLoadingBar();
                        // The equals calls are made on the literals, so a null code does not
                        // throw; it simply falls through to the dialog. For example, code "P00807"
                        // opens page 6000, and any other code shows the dialog.
                        if ("P00801".equals(code)) {
                            activity.jumpToPageId(6001);
                        } else if ("P00807".equals(code)) {
                            activity.jumpToPageId(6000);
                        } else {
                            ConfirmDialog.show(activity, msg, code, activity.getRpage());
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // A network failure while confirming only shows a toast, so the user stays
                        // on the page and can try again.
                        activity.dismissLoadingBar();
                        Passport.basecore().toast(activity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
    }
}
