/*
 * Activity whose fixed internal scheme URI selects its content through SchemeActivity, with a
 * fixed log tag.
 */
package com.iqiyi.lemon.demo;

import android.net.Uri;

import com.iqiyi.lemon.common.activity.SchemeActivity;

public class HomeActivity extends SchemeActivity {

    @Override
    protected Uri getUri() {
        return Uri.parse("iqiyilemon://homeinternal");
    }
    @Override
    public String tag() {
        return "HomeActivity";
    }
}
