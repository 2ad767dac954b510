/*
 * Receives a QQ result as a Bundle, or null when the flow fails.
 */
package com.iqiyi.lemon.service.passport.sdklogin;

import android.os.Bundle;

public interface DemoCallback {

    public void callback(Bundle bundle);
}
