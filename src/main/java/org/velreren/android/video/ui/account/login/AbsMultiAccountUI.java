package org.velreren.android.video.ui.account.login;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.multiaccount.IMultiAccountContract;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;

import org.velreren.android.video.ui.account.base.AccountBaseUIPage;

/**
 * A page that logs in. After a login it asks the server for the device's other accounts, then
 * ends the login with endLogin.
 */
public abstract class AbsMultiAccountUI extends AccountBaseUIPage {

    /**
     * Switching to another account has no page here, so every answer ends the login.
     */
    protected void isSatisfyMultiAccount() {
        mActivity.showLoginLoadingBar(null);
        LoginManager.getInstance().isSatisfyMultiAccount(new IMultiAccountContract.MultiAccountCallback() {
            @Override
            public void onSatisfyMultiAccount(MultiAccountResult result) {
                if (!isAdded()) {
                    return;
                }
                mActivity.dismissLoadingBar();
                endLogin();
            }

            @Override
            public void onSwitchLogin(String code, String msg, String authcookie) {
            }
        });
    }

    /**
     * The login is done; the page closes the activity or goes on.
     */
    protected abstract void endLogin();
}
