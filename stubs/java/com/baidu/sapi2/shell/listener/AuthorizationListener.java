/* Plain stand-in for the Baidu SAPI SDK (not served): no Baidu account service is reachable, so the login page shows its no-network view and no session exists. */
package com.baidu.sapi2.shell.listener;

public abstract class AuthorizationListener {
    public abstract void onSuccess();

    public abstract void onFailed(int errorCode, String errorMsg);
}
