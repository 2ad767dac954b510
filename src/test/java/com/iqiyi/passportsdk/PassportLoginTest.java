/*
 * Runs the Passport SDK's login paths against PassportServer. In the SMS test, a code is requested
 * and read back from the server, a wrong code and then the right one log in a new phone, and the
 * returned authcookie logs in by auth. In the session test, a password login is refreshed, its
 * authcookie is renewed, and the session is then ended on the server side. Every SDK call answers
 * through a callback, so each step hands in a callback that writes a short string into an
 * AtomicReference, then waits with PassportTestHost.await until the string is set. The callback
 * classes give each method a distinct string, so an unexpected branch shows up in the assertion
 * message.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.login.PwdLoginCallback;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.GetSmsCodeCallback;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Login by password and by SMS code, the session refresh and the logout, through Passport and
 * LoginManager against the sign-in stand-in. The SDK runs without the app (a plain Application).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PassportLoginTest {

    /**
     * The servers start once for the class; init runs before every test to set the SDK up on the
     * Robolectric application.
     */
    @BeforeClass
    public static void servers() throws Exception {
        PassportTestHost.startServers();
    }

    @Before
    public void setUp() throws Exception {
        PassportTestHost.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void smsCodeLoginRegistersANewPhoneAndRefusesAWrongCode() throws Exception {
        final String phone = "13900000001";
        final AtomicReference<String> sent = new AtomicReference<>();
        RegisterManager.getInstance().getSmsCode(RegisterManager.REQUESTTYPE_SMSLOGIN, phone, "86", new Sms(sent));
        PassportTestHost.await(() -> sent.get() != null);
        assertEquals("sent", sent.get());
        String code = PassportServer.smsCode("86", phone);
        assertNotNull(code);

        final AtomicReference<String> wrong = new AtomicReference<>();
        // Picks a code that always differs from the real one: 111111 if the real code happens to
        // be 000000, otherwise 000000.
        Passport.loginOrRegisterBySms(RegisterManager.REQUESTTYPE_SMSLOGIN, "86", phone, code.equals("000000") ? "111111" : "000000", new SmsLogin(wrong));
        PassportTestHost.await(() -> wrong.get() != null);
        assertEquals("failed 验证码错误", wrong.get());

        final AtomicReference<String> login = new AtomicReference<>();
        Passport.loginOrRegisterBySms(RegisterManager.REQUESTTYPE_SMSLOGIN, "86", phone, code, new SmsLogin(login));
        PassportTestHost.await(() -> login.get() != null);
        // SmsLogin writes "new " plus the authcookie for a newly registered user, and the actual
        // string is passed as the message so an "old" or failed result is shown.
        assertTrue(login.get(), login.get().startsWith("new "));

        final AtomicReference<String> byAuth = new AtomicReference<>();
        // substring(4) strips the four-character "new " prefix and leaves the authcookie.
        Passport.loginByAuth(login.get().substring(4), new Request(byAuth));
        // The wait also covers the "login" host event before the stored phone and user name are
        // read.
        PassportTestHost.await(() -> byAuth.get() != null && PassportTestHost.events.contains("login"));
        assertEquals("success", byAuth.get());
        assertEquals(phone, PassportUtil.getUserPhone());
        assertEquals("user0001", PassportUtil.getUserName());
    }

    @Test
    public void sessionRefreshKeepsAValidLoginAndDropsAnEndedOne() throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        Passport.loginByPassword("13800138000", "lemon123", "86", new Pwd(result));
        // Only the login event is awaited; the Pwd result itself is never asserted.
        PassportTestHost.await(() -> PassportTestHost.events.contains("login"));

        final AtomicReference<String> refresh = new AtomicReference<>();
        Passport.authAndUpdateUserInfo(new Request(refresh));
        PassportTestHost.await(() -> refresh.get() != null);
        assertEquals("success", refresh.get());
        assertTrue(Passport.isLogin());
        assertTrue(PassportTestHost.events.contains("changed"));

        String old = PassportUtil.getAuthcookie();
        final AtomicReference<String> renew = new AtomicReference<>();
        Passport.renewAuthcookie(old, new Request(renew));
        PassportTestHost.await(() -> renew.get() != null);
        assertEquals("success", renew.get());
        // Renewal has to issue a different authcookie, and the server must no longer accept the
        // old one.
        assertFalse(old.equals(PassportUtil.getAuthcookie()));
        assertFalse(PassportServer.signedIn(old));
        final AtomicReference<String> again = new AtomicReference<>();
        // No await follows this call on LoginManager with the true flag, so the callback must
        // already be set when it returns; renewing the newly issued cookie again is refused with
        // P999.
        LoginManager.getInstance().renewAuthcookie(PassportUtil.getAuthcookie(), new Request(again), true);
        assertEquals("failed P999", again.get());

        // Once the server ends every session, the refresh fails with A00001 and the SDK drops its
        // login state.
        PassportServer.endSessions();
        final AtomicReference<String> ended = new AtomicReference<>();
        Passport.authAndUpdateUserInfo(new Request(ended));
        PassportTestHost.await(() -> ended.get() != null);
        assertEquals("failed A00001", ended.get());
        assertFalse(Passport.isLogin());
    }

    /**
     * Maps each PwdLoginCallback branch to its own string; a failure carries the response code and
     * message.
     */
    private static final class Pwd implements PwdLoginCallback {
        private final AtomicReference<String> result;

        Pwd(AtomicReference<String> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(UserInfo.LoginResponse response) {
            result.set("success");
        }

        @Override
        public void onFailed(UserInfo.LoginResponse response) {
            result.set("failed " + response.code + " " + response.msg);
        }

        @Override
        public void onNetworkError() {
            result.set("network");
        }

        @Override
        public void onNewDevice() {
            result.set("new device");
        }

        @Override
        public void onProtect(String authToken) {
            result.set("protect");
        }

        @Override
        public void onNewDeviceH5() {
            result.set("new device h5");
        }

        @Override
        public void onNeedVcode(UserInfo.LoginResponse response) {
            result.set("vcode");
        }

        @Override
        public void onMustVerifyPhone() {
            result.set("verify phone");
        }

        @Override
        public void onSlideVerification(String slideToken) {
            result.set("slide");
        }

        @Override
        public void onDisAllowALter(String errCode) {
            result.set("disallow");
        }
    }

    /**
     * A failure keeps only the code and drops failMsg.
     */
    private static final class Sms implements GetSmsCodeCallback {
        private final AtomicReference<String> result;

        Sms(AtomicReference<String> result) {
            this.result = result;
        }

        @Override
        public void onSuccess() {
            result.set("sent");
        }

        @Override
        public void onFailed(String code, String failMsg) {
            result.set("failed " + code);
        }

        @Override
        public void onNetworkError() {
            result.set("network");
        }

        @Override
        public void onNeedVcode(String msg) {
            result.set("vcode");
        }

        @Override
        public void onSlideVerification() {
            result.set("slide");
        }

        @Override
        public void onVerifyUpSMS() {
            result.set("up sms");
        }
    }

    /**
     * Success encodes new-or-old user plus the authcookie, which the SMS test later slices apart.
     */
    private static final class SmsLogin implements LoginOrRegisterCallback {
        private final AtomicReference<String> result;

        SmsLogin(AtomicReference<String> result) {
            this.result = result;
        }

        @Override
        public void onSuccess(String authcookie, boolean isNewUser) {
            result.set((isNewUser ? "new " : "old ") + authcookie);
        }

        @Override
        public void onFailed(String msg) {
            result.set("failed " + msg);
        }

        @Override
        public void onLoginProtect(String msg) {
            result.set("protect");
        }

        @Override
        public void onNetworkError() {
            result.set("network");
        }
    }

    /**
     * Package-private, so PassportLogoutApiTest reuses it; a failure reports only its code, giving
     * strings such as "failed P999".
     */
    static final class Request implements RequestCallback {
        private final AtomicReference<String> result;

        Request(AtomicReference<String> result) {
            this.result = result;
        }

        @Override
        public void onSuccess() {
            result.set("success");
        }

        @Override
        public void onFailed(String code, String failMsg) {
            result.set("failed " + code);
        }

        @Override
        public void onNetworkError() {
            result.set("network");
        }
    }
}
