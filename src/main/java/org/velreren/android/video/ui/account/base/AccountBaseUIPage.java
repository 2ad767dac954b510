package org.velreren.android.video.ui.account.base;

import android.view.View;

import com.iqiyi.passportsdk.utils.PassportPingback;

import org.velreren.android.video.ui.account.view.PViewConfig;

/**
 * Page with a page tag and a pingback page name. Subclasses set includeView to their view and
 * call onUICreated once it is built.
 */
public abstract class AccountBaseUIPage extends A_BaseUIPage {

    protected View includeView;

    public void onUICreated() {
        PViewConfig.apply(includeView);
        PassportPingback.show(getRpage());
    }

    protected abstract String getPageTag();

    protected abstract String getRpage();
}
