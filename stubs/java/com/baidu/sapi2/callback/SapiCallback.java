/* Plain stand-in for the Baidu SAPI SDK (not served): no Baidu account service is reachable, so the login page shows its no-network view and no session exists. */
package com.baidu.sapi2.callback;

public interface SapiCallback<R> {
    void onStart();

    void onSuccess(R result);

    void onFailure(R result);

    void onFinish();
}
