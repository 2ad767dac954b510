/*
 * Drives PhoneAccountActivity the way an Intent with an "actionid" extra opens it, under
 * Robolectric, against PassportServer, which PassportTestHost starts once per class. Each test
 * types into the page's EditTexts and clicks its views. Server replies come back off the main
 * thread, so each test waits with PassportTestHost.await and drains the main looper to run the UI
 * work those replies post. Codes are read back from PassportServer.smsCode and verifyCode and
 * typed in with typeCode. smsLoginWithTheCodeTheServerSent leaves a logged-in SMS user, which the
 * relogin test builds on.
 */
package org.velreren.android.video.ui.account;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportTestHost;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.velreren.android.video.ui.account.login.LoginByResmsUI;
import org.velreren.android.video.ui.account.login.LoginBySMSUI;
import org.velreren.android.video.ui.account.login.logout.PassportLogoutUI;
import org.velreren.android.video.ui.account.verify.PhoneVerifySmsCodeUI;

import standin.PassportServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screens as the app opens them (actionid 1 the login, 37 the cancellation), against
 * the sign-in stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PhoneAccountActivityTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Servers start once for the class, while setUp prepares the SDK again before each test.
        PassportTestHost.startServers();
    }

    @Before
    public void setUp() throws Exception {
        // Robolectric gives each test a fresh Application, so the SDK is set up again for every
        // test.
        PassportTestHost.init(RuntimeEnvironment.getApplication());
    }

    private PhoneAccountActivity open(int actionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneAccountActivity.class);
        intent.putExtra("actionid", actionId);
        // setup() takes the activity through create, start and resume, and the idle call runs
        // posted work, so the first page is showing when the activity is returned.
        PhoneAccountActivity activity = Robolectric.buildActivity(PhoneAccountActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        PhoneAccountActivity activity = open(1);
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800138000");
        ((EditText) activity.findViewById(R.id.et_pwd)).setText("lemon124");
        // The login page for actionid 1 has phone and password fields; this number with this
        // password is rejected by the server.
        activity.findViewById(R.id.tv_login).performClick();
        // A ProgressDialog is shown while the request runs; the wait ends once a different dialog,
        // the error, has replaced it.
        PassportTestHost.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号或密码错误", shadowOf(dialog).getMessage().toString());
        assertFalse(Passport.isLogin());
        // A failed login leaves the activity open so the user can try again.
        assertFalse(activity.isFinishing());
    }

    /**
     * The six code boxes, in order; typeCode writes character i into box i, so a code shorter than
     * six characters throws.
     */
    private static final int[] CODE_BOXES = {R.id.enter_pwd_block1, R.id.enter_pwd_block2, R.id.enter_pwd_block3,
            R.id.enter_pwd_block4, R.id.enter_pwd_block5, R.id.enter_pwd_block6};

    /** Types the code into the boxes of the code page in front. */
    private static void typeCode(PhoneAccountActivity activity, String code) throws Exception {
        // The code page appears only after the server answers, and its view is created after that,
        // so both are awaited.
        PassportTestHost.await(() -> activity.getCurrentUIPage() instanceof PhoneVerifySmsCodeUI
                && activity.getCurrentUIPage().getView() != null);
        View page = activity.getCurrentUIPage().getView();
        for (int i = 0; i < CODE_BOXES.length; i++) {
            ((EditText) page.findViewById(CODE_BOXES[i])).setText(String.valueOf(code.charAt(i)));
        }
    }

    /** SMS login with the code the stand-in sent: the first step of theNextLoginOffersTheLastSmsPhoneAndBackReturnsToIt. */
    private void smsLoginWithTheCodeTheServerSent() throws Exception {
        final PhoneAccountActivity activity = open(1);
        // The top-right button switches from password login to the SMS page; the idle call lets
        // the switch finish.
        activity.getTopRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentUIPage() instanceof LoginBySMSUI);

        View page = activity.getCurrentUIPage().getView();
        ((EditText) page.findViewById(R.id.et_phone)).setText("13900139000");
        page.findViewById(R.id.tv_get_sms).performClick();
        // Waits until PassportServer has issued a code for country 86 and this number, which shows
        // the request arrived.
        PassportTestHost.await(() -> PassportServer.smsCode("86", "13900139000") != null);
        typeCode(activity, PassportServer.smsCode("86", "13900139000"));
        // Finishing the activity is how a successful login shows here.
        PassportTestHost.await(() -> activity.isFinishing());

        assertTrue(Passport.isLogin());
        assertEquals("13900139000", Passport.getCurrentUser().getUserAccount());
    }

    @Test
    public void smsCodeForAnEmptyPhoneShowsTheServerMessage() throws Exception {
        PhoneAccountActivity activity = open(1);
        activity.getTopRightButton().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Asks for a code while the phone field is still empty.
        activity.getCurrentUIPage().getView().findViewById(R.id.tv_get_sms).performClick();
        PassportTestHost.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        assertEquals("请输入手机号", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(activity.getCurrentUIPage() instanceof LoginBySMSUI);
    }

    /** Clicks the positive button of the dialog in front. */
    private static void confirmDialog() {
        // Fails with a NullPointerException if no dialog has been shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cancellationFreezesTheAccountAfterThePhoneIsVerified() throws Exception {
        // Uses its own account, so the cancellation below affects only this number.
        PassportServer.addAccount("86", "13700000009", "secret9", "leaving");
        final PhoneAccountActivity login = open(1);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13700000009");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("secret9");
        login.findViewById(R.id.tv_login).performClick();
        PassportTestHost.await(() -> login.isFinishing());

        // Actionid 37 opens the cancellation page directly, with the user already logged in.
        final PhoneAccountActivity activity = open(37);
        assertTrue(activity.getCurrentUIPage() instanceof PassportLogoutUI);
        assertEquals("注销账号", ((TextView) activity.findViewById(R.id.phoneTitle)).getText().toString());
        activity.findViewById(R.id.tv_confirm_logout).performClick();
        // The positive button of the confirmation dialog triggers the verification code.
        confirmDialog();
        PassportTestHost.await(() -> PassportServer.verifyCode("86", "13700000009") != null);
        typeCode(activity, PassportServer.verifyCode("86", "13700000009"));

        PassportTestHost.await(() -> activity.getCurrentUIPage() instanceof PassportLogoutUI
                && activity.findViewById(R.id.psdk_logout_progress_bar) != null);
        // Moves the paused main looper 61 s forward, so tasks posted with delays up to that time
        // run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // the page fills in its title and number when the server's answer arrives
        PassportTestHost.await(() -> activity.findViewById(R.id.psdk_logout_appid) != null
                && ((TextView) activity.findViewById(R.id.psdk_logout_title)).getText().length() > 0);

        assertEquals("注销申请已提交", ((TextView) activity.findViewById(R.id.psdk_logout_title)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.psdk_logout_appid)).getText().toString().startsWith("申请编号："));
        assertFalse(Passport.isLogin());

        // the save-screen button with the storage permission denied (as asked, not "never again") saves nothing
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.psdk_logout_1_btn).performClick();
        // Feeds a denial back under the request code of the last permission request, as the system
        // would.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // No insert reached the content resolver, so nothing was saved.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }

    /**
     * After an SMS login the next login screen offers the same phone again; back from its code
     * page asks first, then returns to it.
     */
    @Test
    public void theNextLoginOffersTheLastSmsPhoneAndBackReturnsToIt() throws Exception {
        smsLoginWithTheCodeTheServerSent();
        Passport.logout();
        // Logout takes effect in the background, so the next login page is opened only after it.
        PassportTestHost.await(() -> !Passport.isLogin());

        final PhoneAccountActivity activity = open(1);
        assertTrue(activity.getCurrentUIPage() instanceof LoginByResmsUI);
        // The relogin page masks the middle of the last SMS phone: 13900139000 keeps its first 3
        // and last 4 digits, giving 139****9000.
        assertEquals("139****9000", ((TextView) activity.findViewById(R.id.tv_relogin_name)).getText().toString());
        activity.findViewById(R.id.tv_get_sms).performClick();
        PassportTestHost.await(() -> activity.getCurrentUIPage() instanceof PhoneVerifySmsCodeUI);

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the code page first asks for confirmation, so the page stays.
        assertTrue(activity.getCurrentUIPage() instanceof PhoneVerifySmsCodeUI);
        // The negative button leaves the code page and returns to the relogin page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getCurrentUIPage() instanceof LoginByResmsUI);
        assertTrue(activity.getCurrentUIPage().isVisible());

        activity.onBackPressed();
        // Back on the first page closes the activity.
        assertTrue(activity.isFinishing());
    }
}
