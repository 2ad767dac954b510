/* Plain stand-in for the Baidu SAPI SDK (not served): no Baidu account service is reachable, so the login page shows its no-network view and no session exists. */
package com.baidu.sapi2.utils;

import android.content.Context;

public class SapiUtils {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
