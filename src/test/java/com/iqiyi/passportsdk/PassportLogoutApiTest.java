/*
 * Walks one newly added account through cancellation against PassportServer. After a password
 * login, the first cancellation request fails with G00000 and LoginFlow then holds a
 * secondary-check result of level 2 and auth type 1. verifyCenterInit returns tokens that are
 * stored on RegisterManager, an SMS code is sent and read back from the server, and after a wrong
 * code and then the right one, the same request succeeds. The condition query and the confirmation
 * follow; login then fails with P00159 until cancelCloseAccout succeeds with the applyID. The
 * steps share RegisterManager's inspect tokens and LoginFlow's results, so they must run in this
 * order.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.inspection.InspectSendSmsCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.PwdLoginCallback;
import com.iqiyi.passportsdk.mdevice.PassportLogoutApi;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RegisterManager;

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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Account cancellation as the cancellation page drives it: the request asks for a second check, the
 * verify center sends an SMS code, the verified request, the conditions, the confirmation that freezes
 * the account, and the revocation that lets it log in again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PassportLogoutApiTest {

    /**
     * One phone is used for the added account, for every login and for every verify step.
     */
    private static final String PHONE = "13700000002";

    @BeforeClass
    public static void servers() throws Exception {
        PassportTestHost.startServers();
    }

    @Before
    public void setUp() throws Exception {
        PassportTestHost.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void cancellationNeedsAVerifiedPhoneFreezesTheAccountAndCanBeRevoked() throws Exception {
        PassportServer.addAccount("86", PHONE, "secret1", "leaving");
        assertEquals("success", passwordLogin());

        AtomicReference<String> apply = new AtomicReference<>();
        // At this point no verification has been done, so the request is answered with G00000 and
        // the required check becomes readable from LoginFlow.
        PassportLogoutApi.requestAccoutLogout(34, RegisterManager.getInstance().getInspectToken1(), new PassportLoginTest.Request(apply));
        PassportTestHost.await(() -> apply.get() != null);
        assertEquals("failed G00000", apply.get());
        assertEquals(2, LoginFlow.get().getSecondaryCheckEnvResult().getLevel());
        assertEquals(1, LoginFlow.get().getSecondaryCheckEnvResult().getAuth_type());

        AtomicReference<VerifyCenterInitResult> init = new AtomicReference<>();
        PassportApi.verifyCenterInit(PHONE, "86", new ICallback<VerifyCenterInitResult>() {
            @Override
            public void onSuccess(VerifyCenterInitResult result) {
                init.set(result);
            }

            @Override
            public void onFailed(Object error) {
                // A failure stores an empty result so the wait ends and the code assertion fails.
                init.set(new VerifyCenterInitResult());
            }
        });
        PassportTestHost.await(() -> init.get() != null);
        assertEquals("A00000", init.get().getCode());
        // Storing the tokens here means the later requestAccoutLogout and cancelCloseAccout calls,
        // which are passed getInspectToken1, carry the verify center's token.
        RegisterManager.getInstance().setInspectToken1(init.get().getToken());
        RegisterManager.getInstance().setInspectToken2(init.get().getSecodToken());

        AtomicReference<String> sent = new AtomicReference<>();
        PassportApi.verifyCenterSendSmsV2(PHONE, init.get().getToken(), null, "86", new InspectSendSmsCallback() {
            @Override
            public void onSuccess() {
                sent.set("sent");
            }

            @Override
            public void onFailed(String code, String failMsg) {
                sent.set("failed " + code);
            }

            @Override
            public void onNetworkError() {
                sent.set("network");
            }

            @Override
            public void onVerifyUpSMS() {
                sent.set("up sms");
            }
        });
        PassportTestHost.await(() -> sent.get() != null);
        assertEquals("sent", sent.get());
        String code = PassportServer.verifyCode("86", PHONE);
        assertNotNull(code);

        AtomicReference<String> wrong = new AtomicReference<>();
        // Uses the same choice of a code that always differs from the real one; the wrong code is
        // refused with P00105.
        PassportApi.verifyCenterVerify(code.equals("000000") ? "111111" : "000000", new PassportLoginTest.Request(wrong));
        PassportTestHost.await(() -> wrong.get() != null);
        assertEquals("failed P00105", wrong.get());
        AtomicReference<String> verified = new AtomicReference<>();
        PassportApi.verifyCenterVerify(code, new PassportLoginTest.Request(verified));
        PassportTestHost.await(() -> verified.get() != null);
        assertEquals("success", verified.get());

        AtomicReference<String> applied = new AtomicReference<>();
        // The same request as before, now carrying the verified token, succeeds.
        PassportLogoutApi.requestAccoutLogout(34, RegisterManager.getInstance().getInspectToken1(), new PassportLoginTest.Request(applied));
        PassportTestHost.await(() -> applied.get() != null);
        assertEquals("success", applied.get());

        AtomicReference<String> condition = new AtomicReference<>();
        PassportLogoutApi.queryLogoutConditionResult(new PassportLoginTest.Request(condition));
        PassportTestHost.await(() -> condition.get() != null);
        assertEquals("success", condition.get());
        // The condition outcome is read from LoginFlow's data JSON once the callback has fired.
        assertEquals(1, LoginFlow.get().getDataJson().optInt("result"));

        AtomicReference<String> confirmed = new AtomicReference<>();
        PassportLogoutApi.continueLogoutAccout(new PassportLoginTest.Request(confirmed));
        PassportTestHost.await(() -> confirmed.get() != null);
        assertEquals("success", confirmed.get());
        // The applyID from the confirmation is kept for the revocation; optString yields an empty
        // string when the key is absent, which the length check rejects.
        String applyId = LoginFlow.get().getDataLogoutJson().optString("applyID");
        assertTrue(applyId.length() > 0);
        // Logging out locally first means the refused password login reflects the account's frozen
        // state on the server, not a leftover session.
        Passport.logout(true);
        assertEquals("failed P00159", passwordLogin());

        AtomicReference<String> revoked = new AtomicReference<>();
        PassportLogoutApi.cancelCloseAccout(applyId, PHONE, 35, RegisterManager.getInstance().getInspectToken1(),
                new PassportLoginTest.Request(revoked));
        PassportTestHost.await(() -> revoked.get() != null);
        assertEquals("success", revoked.get());
        // After the revocation, the same password login succeeds again.
        assertEquals("success", passwordLogin());
    }

    /**
     * Only success, failure code and network set the reference; the other branches leave it unset,
     * so the await condition stays false for them.
     */
    private static String passwordLogin() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        Passport.loginByPassword(PHONE, "secret1", "86", new PwdLoginCallback() {
            @Override
            public void onSuccess(UserInfo.LoginResponse response) {
                result.set("success");
            }

            @Override
            public void onFailed(UserInfo.LoginResponse response) {
                result.set("failed " + response.code);
            }

            @Override
            public void onNetworkError() {
                result.set("network");
            }

            @Override
            public void onNewDevice() {
            }

            @Override
            public void onProtect(String authToken) {
            }

            @Override
            public void onNewDeviceH5() {
            }

            @Override
            public void onNeedVcode(UserInfo.LoginResponse response) {
            }

            @Override
            public void onMustVerifyPhone() {
            }

            @Override
            public void onSlideVerification(String slideToken) {
            }

            @Override
            public void onDisAllowALter(String errCode) {
            }
        });
        PassportTestHost.await(() -> result.get() != null);
        return result.get();
    }
}
