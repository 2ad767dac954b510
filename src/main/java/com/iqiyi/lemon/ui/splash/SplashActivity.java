/*
 * Forwards a launch into the app's internal splash URI, carrying any incoming query string along
 * as one encoded external_query_params value.
 */
package com.iqiyi.lemon.ui.splash;

import android.net.Uri;
import android.os.Bundle;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.iqiyi.lemon.utils.StringUtil;

import java.net.URLEncoder;

public class SplashActivity extends SchemeActivity {
    private String queryStr = null;

    @Override
    public String tag() {
        return "SplashActivity";
    }

    @Override
    protected Uri getUri() {
        String path = "iqiyilemon://splashinternal";

        if (!StringUtil.isEmpty(queryStr)) {
            // Encoding keeps the whole query as one parameter value: a=1&b=2 becomes
            // a%3D1%26b%3D2. If encoding throws, the bare splash URI is used.
            try {
                path += "?external_query_params=" + URLEncoder.encode(queryStr, "UTF-8");
            } catch (Exception e) {
            }
        }

        return Uri.parse(path);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The incoming query is captured before super.onCreate runs, so the getUri override above
        // already has it.
        Uri uri = super.getUri();
        if (uri != null) {
            queryStr = uri.getQuery();
        }
        QiyiLog.d(tag(), "onCreate : " + queryStr);

        super.onCreate(savedInstanceState);
    }
}
