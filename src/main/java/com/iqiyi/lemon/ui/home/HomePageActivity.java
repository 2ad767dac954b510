/*
 * Gives SchemeActivity a log tag and the home tab URI, parsed from SchemeUtil's scheme string.
 * When a new intent arrives, onNewIntent only logs the URI and changes nothing else.
 */
package com.iqiyi.lemon.ui.home;

import android.net.Uri;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.iqiyi.lemon.utils.SchemeUtil;

public class HomePageActivity extends SchemeActivity {

    @Override
    public String tag() {
        return "HomePageActivity";
    }

    @Override
    protected Uri getUri() {
        return Uri.parse(SchemeUtil.getHomeTabScheme());
    }

    @Override
    public void onNewIntent(Uri uri) {
        QiyiLog.d(tag(), "onNewIntent : uri = " + uri);
    }
}
