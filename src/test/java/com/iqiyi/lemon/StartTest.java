package com.iqiyi.lemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.activity.SchemeActivity;
import com.iqiyi.lemon.ui.splash.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import standin.StandIns;

/**
 * The start through the manifest and LemonApplication: the launcher shows the splash with the
 * privacy consent, consent leads on along the route chain to the login, and a URI with no route gets the app's
 * own error toast.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Test
    public void launcherShowsSplashWithPrivacyConsentThenLogin() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LemonApplication);
        AppHost host = new AppHost();
        host.start(host.launcher());
        assertTrue(host.top() instanceof SplashActivity);
        assertTrue(host.fragments().get(0).endsWith("SplashFragment"));
        assertTrue(host.texts().contains("用户协议和隐私政策"));

        assertTrue(host.tap("同意并继续"));
        assertTrue(LemonApplication.getInstance().getSharedPreferences().getBoolean("agreePrivacy", false));
        // splashinternal → checkpermission (the host allows) → the login screen, as no one is logged in
        assertTrue(host.top() instanceof PhoneAccountActivity);
    }

    @Test
    public void uriWithoutRouteShowsUriError() throws Exception {
        AppHost host = new AppHost();
        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://nosuchpage")));
        assertTrue(host.top() instanceof SchemeActivity);
        assertEquals("UriError : iqiyilemon://nosuchpage", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
