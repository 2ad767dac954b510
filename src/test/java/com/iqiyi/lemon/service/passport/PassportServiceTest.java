package com.iqiyi.lemon.service.passport;

import android.content.Intent;
import android.net.Uri;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.ui.home.HomePageActivity;
import com.iqiyi.passportsdk.PassportLazyInitializer;
import com.velreren.security.fingerprint.FingerPrintManager;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.velreren.android.video.ui.account.PhoneAccountActivity;

import standin.PassportServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The login from the start, through the app as it joins the SDK (PassportService, the Demo*
 * host classes, the account screens) and the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportServiceTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    /** The SDK's lazy init, which the app's start posts, done before the test goes on. */
    @Before
    public void initSdk() {
        PassportLazyInitializer.init(false);
    }

    @Test
    public void loggedOutUserLogsInOnTheLoginPageAndTheHomeTabRefreshesTheSession() throws Exception {
        AppHost host = startAndLogIn();
        String loginCookie = PassportService.getInstance().getAuthCookie();
        assertEquals("lemon", PassportService.getInstance().getPassportName());
        assertTrue(PassportServer.signedIn(loginCookie));

        // after login the app asks for the user's profile (later, twice), then shows the homepage
        assertTrue(host.tap("稍后再说"));
        assertTrue(host.tap("稍后再说"));
        assertTrue(host.top() instanceof HomePageActivity);
        // the home tab refreshed the session: the cookie was renewed and the device fingerprint fetched
        String renewed = PassportService.getInstance().getAuthCookie();
        assertNotEquals(loginCookie, renewed);
        assertTrue(PassportServer.signedIn(renewed));
        assertFalse(PassportServer.signedIn(loginCookie));
        assertFalse(FingerPrintManager.getInstance().getCachedFingerPrint(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void cancellationPageOpensFromSetting() throws Exception {
        AppHost host = startAndLogIn();

        host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("iqiyilemon://setting")));
        assertTrue(host.tap("注销账号"));
        assertTrue(host.top() instanceof PhoneAccountActivity);
        assertTrue(host.fragments().toString(), host.fragments().get(0).endsWith("PassportLogoutUI"));
    }

    /** From the launcher, consent, the password login page, and a login with the stand-in's account. */
    private static AppHost startAndLogIn() throws Exception {
        AppHost host = new AppHost();
        host.start(host.launcher());
        assertTrue(host.tap("同意并继续"));
        assertTrue(host.top() instanceof PhoneAccountActivity);
        assertTrue(host.fragments().get(0).endsWith("LoginByPhoneUI"));
        assertFalse(PassportService.getInstance().isLogin());
        assertTrue(host.tap("请输入手机号=13800138000"));
        assertTrue(host.tap("请输入密码=lemon123"));
        assertTrue(host.tap("登录"));
        assertTrue(PassportService.getInstance().isLogin());
        return host;
    }
}
