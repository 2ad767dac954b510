/* Plain stand-in for the Baidu SAPI SDK (not served): no Baidu account service is reachable, so the login page shows its no-network view and no session exists. */
package com.baidu.sapi2;

import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.OAuthResult;

public class SapiAccountManager {

    private static final SapiAccountManager INSTANCE = new SapiAccountManager();

    private final AccountService accountService = new AccountService();

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * No Baidu account is signed in.
     */
    public SapiAccount getSession() {
        return null;
    }

    public AccountService getAccountService() {
        return accountService;
    }

    public static class AccountService {
        /**
         * The token exchange needs the Baidu service: it fails.
         */
        public void oauth(SapiCallback<OAuthResult> callback, String bduss) {
            callback.onStart();
            OAuthResult result = new OAuthResult();
            result.resultCode = -1;
            result.resultMsg = "Baidu account service unavailable";
            callback.onFailure(result);
            callback.onFinish();
        }
    }
}
