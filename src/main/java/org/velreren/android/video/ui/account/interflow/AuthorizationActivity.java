/*
 * Shows a confirm screen that asks the user to approve a login request, then reports the choice
 * back. onCreate reads an AuthorizationCall from the intent and, by its action, picks the icon and
 * label: 1 for a phone web login, 0 and 2 for a scanned new device, 3 for another installed app, 4
 * for a lottery page. The action is kept in callAciton and later selects the pingback page, the
 * approve path and the cancel path in onClick and onKeyDown. Approving runs one of three flows:
 * generate_opt for 3, obtainTokenForLottryH5 for 4, or authNotifyLogin then optLogin for the rest,
 * and each exit by cancel or back first calls sendCancelRequest.
 */
package org.velreren.android.video.ui.account.interflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.core.CallerInfo;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.login.AuthorizationCall;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.login.ScannerParser;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.register.IAuthCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.view.PDraweeView;
import org.velreren.android.video.ui.account.view.PViewConfig;
import org.velreren.basecore.widget.CustomDialog;
import org.velreren.basecore.widget.ToastUtils;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleManager;

/**
 * 授权页面，用于用户确认是否授权登录;
 */

public class AuthorizationActivity extends AccountBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller puts the AuthorizationCall parcelable; onCreate
     * finishes at once if the extra is missing or of another type.
     */
    public static final String INTENT_LOGINCALL = "INTENT_LOGINCALL";

    private PDraweeView iv_icon_authorization;
    private TextView tv_authorization_name;

    /**
     * Action code copied from the AuthorizationCall; it stays 0 if the extra was absent, and every
     * later branch keys on it.
     */
    private int callAciton;
    /**
     * The call's data string, sent back as authcookie by sendCancelRequest; for action 3 the same
     * data field holds a package name instead.
     */
    private String token;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Parcelable parcelableExtra = PsdkUtils.getParcelableExtra(getIntent(), INTENT_LOGINCALL);
        if(parcelableExtra instanceof AuthorizationCall){
            AuthorizationCall authorizationCall = (AuthorizationCall)parcelableExtra;
            callAciton = authorizationCall.action;
            token = authorizationCall.data;

            // Each handled branch returns after filling the views; any path that falls through
            // reaches finish() at the end, so an unknown action closes the page.
            if(callAciton == 1){
                initView();
                iv_icon_authorization.setImageResource(R.drawable.psdk_login_authorization_phone);
                tv_authorization_name.setText(R.string.psdk_login_authorization_phoneweb);
                return;
            }else if(callAciton == 2 || callAciton == 0){
                initView();
                // Must run after initView because it writes into iv_icon_authorization, which
                // initView looks up.
                judgeScannedTerminal();

                tv_authorization_name.setText(R.string.psdk_login_authorization_newdevice);
                String msg = authorizationCall.msg;
                // A non-empty msg means the request cannot go on: the dialog shows it, and
                // dismissing the dialog finishes the page.
                if(null != msg && msg.length() > 0){
                    ConfirmDialog.showWithTitle(this,getString(R.string.psdk_frequent_operation_tip), msg, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                }
                return;
            } else if (callAciton == 3) {
                // For action 3 the data field names the calling app's package, and the app's label
                // from PackageManager becomes the title.
                String packageName = authorizationCall.data;

                ApplicationInfo info = null;
                try {
                    info = getPackageManager().getApplicationInfo(packageName, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // An unknown package leaves info null, so this branch skips initView and the
                    // page falls through to finish().
                    PassportLog.d("AccountBaseActivity", "getPackageManager().getApplicationInfo:%s", e.getMessage());
                }
                if (info != null) {
                    CharSequence name= info.loadLabel(getPackageManager());

                    Uri uri = null;
                    // The icon comes from SignChecker's record for the package when that record
                    // has a non-empty icon string; otherwise the default phone drawable is used.
                    CallerInfo caller = SignChecker.getCallerInfo(packageName);
                    if (caller != null && !TextUtils.isEmpty(caller.icon)) {
                        uri = Uri.parse(caller.icon);
                    }
                    initView();
                    if (uri != null) {
                        iv_icon_authorization.setImageURI(uri);
                    } else {
                        iv_icon_authorization.setImageResource(R.drawable.psdk_login_authorization_phone);
                    }
                    tv_authorization_name.setText(name);
                    return;
                }
            }else if(callAciton == 4){
                initView();
                // Action 4 sends its show pingback here, while actions 0 and 3 send theirs in
                // onStart.
                PassportPingback.show(getRpage());
                String title = authorizationCall.title;
                String iconUrl = authorizationCall.iconUrl;
                // Title and icon URL come straight from the call; an empty title keeps the
                // layout's text and an empty URL falls back to the phone drawable.
                if(!TextUtils.isEmpty(title)){
                    tv_authorization_name.setText(title);
                }
                if(!TextUtils.isEmpty(iconUrl)){
                    iv_icon_authorization.setImageURI(Uri.parse(iconUrl));
                }else{
                    iv_icon_authorization.setImageResource(R.drawable.psdk_login_authorization_phone);
                }
                return;
            }
        }

        finish();
    }

    /**
     * 判断扫码的是什么设备，设置不同的logo
     */
    private void judgeScannedTerminal(){
        // agent_group 2 picks the TV icon, 3 the PC icon, and any other value the phone icon; with
        // no stored terminal the phone icon is used too.
        ScannerParser.ScannedTerminal scannedTerminal = LoginFlow.get().getScannedTerminal();
        if(scannedTerminal != null){
            switch (scannedTerminal.agent_group){
                case 2:
                    iv_icon_authorization.setImageResource(R.drawable.psdk_login_authorization_tv);
                    break;
                case 3:
                    iv_icon_authorization.setImageResource(R.drawable.psdk_login_authorization_pc);
                    break;
                default:
                    iv_icon_authorization.setImageResource(R.drawable.psdk_login_authorization_phone);
            }

            // Clears the stored terminal so a later authorization page does not reuse this scan's
            // device type.
            LoginFlow.get().setScannedTerminal(null);
        }else{
            iv_icon_authorization.setImageResource(R.drawable.psdk_login_authorization_phone);
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the show pingback repeats each time the page comes back to the
        // foreground.
        if(callAciton == 0 || 3 == callAciton) {
            PassportPingback.show(getRpage());
        }
    }

    private void initView() {
        // The two view fields stay null until this runs, which is why each branch of onCreate
        // calls it before setting the icon or the name.
        setContentView(R.layout.psdk_authorization);

        this.findViewById(R.id.phoneTitleBack).setOnClickListener(this);
        this.findViewById(R.id.tv_authorization_ok).setOnClickListener(this);
        this.findViewById(R.id.tv_authorization_cancel).setOnClickListener(this);

        iv_icon_authorization = (PDraweeView)findViewById(R.id.iv_icon_authorization);
        tv_authorization_name = (TextView)findViewById(R.id.tv_authorization_name);

        PViewConfig.apply(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.phoneTitleBack) {
            // Title-bar back behaves like cancel: the server is told first, action 3 passes a null
            // token to InterflowSdk.sendInterflowToken, and a pingback is logged for actions 0, 3
            // and 4.
            sendCancelRequest();
            if(callAciton == 3){
                InterflowSdk.sendInterflowToken(this, null);
            }
            if(callAciton == 0 || 3 == callAciton){
                PassportPingback.click("psprt_back", getRpage());
            }else if(callAciton == 4){
                PassportPingback.click("lottery_back", getRpage());
            }
            finish();

        } else if (id == R.id.tv_authorization_cancel) {//取消，通知后台
            sendCancelRequest();
            if(callAciton == 3){
                InterflowSdk.sendInterflowToken(this, null);
            }else if(callAciton == 0){
                PassportPingback.click("psprt_cncl", getRpage());
            }else if(callAciton == 4){
                PassportPingback.click("lottery_no", getRpage());
            }
            finish();
        }else if (id == R.id.tv_authorization_ok) {//确认授权
            // Approve does not finish here for actions 3 and 4: their flows close the page only
            // once a token arrives, and stay open on failure.
            if(callAciton == 0){
                PassportPingback.click("qr_login_confirm", getRpage());
            }
            if (3 == callAciton) {
                PassportPingback.click("sso_login_btn", getRpage());
                generate_opt();
            } else if (callAciton == 4) {
                PassportPingback.click("lottery_yes", getRpage());
                obtainTokenForLottryH5();
            }else {
                // Actions 0, 1 and 2 take this branch, which logs in through the passport module.
                sendResultAndFinish();
            }
        }
    }

    private void obtainTokenForLottryH5() {
        // The loading bar stays up until returnAccessTokenAndFinish or a LotteryAuthCallback
        // failure dismisses it.
        showLoginLoadingBar(getString(R.string.psdk_loading_login));
        final String refreshToken = Passport.basecore().getValue("passport_refresh_token", "", "com.iqiyi.passportsdk.SharedPreferences");
        // Expired with a refresh token leads to a refresh; expired without one to a new request;
        // still valid with a stored access token returns it at once; valid but with an empty
        // access token leads to a new request.
        if(isTimeExpires()){
            if(!TextUtils.isEmpty(refreshToken)){
                PassportLog.d("AccountBaseActivity", "refreshToken  is useful ,so refresh it");
                refreshTokenForLottery(refreshToken);
            }else{
                PassportLog.d("AccountBaseActivity", "request token default");
                requestTokenForLottery();
            }
        }else{
            String accessToken = Passport.basecore().getValue("passport_access_token", "", "com.iqiyi.passportsdk.SharedPreferences");
            if(!TextUtils.isEmpty(accessToken)){
                PassportLog.d("AccountBaseActivity", "accessToken is useful ,so return now");
                returnAccessTokenAndFinish(accessToken);
            }else{
                PassportLog.d("AccountBaseActivity", "accessToken is no use ,so request it");
                requestTokenForLottery();
            }
        }
    }

    private void requestTokenForLottery() {
        PassportApi.authForLotteryH5Page(new LotteryAuthCallback());
    }

    private void refreshTokenForLottery(String refreshToken){
        PassportApi.refreshAuthForLotteryH5Page(refreshToken, new LotteryAuthCallback());
    }

    /**
     * Shared by the request and refresh calls; success hands the token back as the activity
     * result, while failures dismiss the loading bar and keep the page open for another try.
     */
    class LotteryAuthCallback implements IAuthCallback<String> {
        @Override
        public void onSuccess(String accessToken) {
            returnAccessTokenAndFinish(accessToken);
        }

        @Override
        public void onFailed(String code, String reason) {
            AuthorizationActivity.this.dismissLoadingBar();
            ConfirmDialog.show(AuthorizationActivity.this, reason, null);
        }

        @Override
        public void onNetworkError() {
            AuthorizationActivity.this.dismissLoadingBar();
            Passport.basecore().toast(AuthorizationActivity.this, R.string.psdk_tips_network_fail_and_try);
        }
    }

    private void returnAccessTokenAndFinish(String accessToken){
        AuthorizationActivity.this.dismissLoadingBar();
        ToastUtils.defaultToast(AuthorizationActivity.this, R.string.psdk_auth_ok);
        // The caller reads the token from the extra named token in the RESULT_OK intent.
        Intent intent = new Intent();
        intent.putExtra("token",accessToken);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 判断access_token 有没过期
     */
    private boolean isTimeExpires() {
        long expires_in = Passport.basecore().getValue("passport_expires_in", 0, "com.iqiyi.passportsdk.SharedPreferences");
        long lastSaveTime = Passport.basecore().getValue("passport_save_time", 0, "com.iqiyi.passportsdk.SharedPreferences");
        // expires_in is in seconds and the save time in milliseconds, hence the factor of 1000.
        // Example: expires_in 3600 and a save 1,000,000 ms ago gives 1,000,000 > 3,600,000, false,
        // so not expired. With neither value stored, both default to 0 and any positive clock
        // value counts as expired.
        boolean isExpired = System.currentTimeMillis() - lastSaveTime > expires_in * 1000;
        PassportLog.d("AccountBaseActivity","value is : "+isExpired);
        return isExpired;
    }

    /**
     * 授权成功返回给发送方的token
     */
    private void sendResultAndFinish(){
        // Always passes -1 as the result code to authNotifyLogin.
        authNotifyLogin(-1);
    }

    private void authNotifyLogin(final int resultCode) {
        // Asks the passport module, with request 219, for a token; the callback casts the returned
        // object to String and logs in with it through optLogin, and only success is handled here.
        Bundle data = new Bundle();
        data.putInt("resultCode", resultCode);
        ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
        PassportExBean passportExBean = PassportExBean.obtain(219);
        passportExBean.bundle = data;
        passportModule.sendDataToModule(passportExBean, new Callback<Object>() {
            @Override
            public void onSuccess(Object data) {
                optLogin((String) data);
            }
        });
    }

    /**
     * 使用token登录
     */
    private void optLogin(String data){
        // Sends the token to the passport module as request 216; the isFinishing checks keep the
        // callbacks from showing dialogs or toasts after the page has begun to close.
        showLoginLoadingBar(getString(R.string.psdk_loading_login));

        Bundle bundle = new Bundle();
        bundle.putString("token",data);

        ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
        PassportExBean passportExBean = PassportExBean.obtain(216);
        passportExBean.bundle = bundle;
        passportModule.sendDataToModule(passportExBean, new Callback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (isFinishing()) {
                    return;
                }
                AuthorizationActivity.this.dismissLoadingBar();
                ToastUtils.defaultToast(AuthorizationActivity.this, R.string.psdk_auth_ok);
                finish();
            }

            @Override
            public void onFail(Object data) {
                if (isFinishing()) {
                    return;
                }
                AuthorizationActivity.this.dismissLoadingBar();
                // A String failure payload is shown in a dialog that only its OK button closes;
                // any other payload gets the generic network toast.
                if (data instanceof String) {
                    new CustomDialog.Builder(AuthorizationActivity.this).setMessage((String) data)
                            .setPositiveButton(R.string.psdk_btn_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).showDialog().setCanceledOnTouchOutside(false);
                } else {
                    ToastUtils.defaultToast(AuthorizationActivity.this, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key also sends the cancel notice; action 3 consumes the event
            // after passing a null token, while other actions fall through to the default key
            // handling.
            sendCancelRequest();
            if(callAciton == 0 || 3 == callAciton){
                PassportPingback.click("psprt_back", getRpage());
            }
            if(callAciton == 3){
                InterflowSdk.sendInterflowToken(this, null);
                finish();
                return true;
            }else if(callAciton == 4){
                PassportPingback.click("lottery_back", getRpage());
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the authorization call held by LoginFlow when this page goes away, whatever the
        // exit path.
        LoginFlow.get().setAuthorizationCall(null);
    }


    private void generate_opt() {
        showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        // On success the token goes to InterflowSdk.sendInterflowToken and the page closes; on
        // failure only a toast shows and the user can retry or cancel.
        InterflowApi.generate_opt(new GetInterflowTokenCallback() {
            @Override
            public void onGetInterflowToken(String interflowToken) {
                dismissLoadingBar();
                InterflowSdk.sendInterflowToken(AuthorizationActivity.this, interflowToken);
                finish();
            }

            @Override
            public void onFail() {
                dismissLoadingBar();
                Passport.basecore().toast(AuthorizationActivity.this, getString(R.string.psdk_auth_err));
            }
        });
    }

    @Override
    public String getRpage() {
        // Page name for pingbacks; actions 1 and 2 share the default name.
        if(callAciton == 0){
            return "qr_login_confirm";
        }
        if (callAciton == 3) {
            return "sso_login";
        }
        if (callAciton == 4) {
            return "lottery_accredit";
        }
        return "authorization_login";
    }


    /**
     * 取消监听
     */
    private void sendCancelRequest(){
        ICommunication passportModule = ModuleManager.getInstance().getPassportModule();
        // Request 317 carries only the stored token as authcookie and is sent without a callback,
        // so its outcome is not observed here.
        PassportExBean passportExBean = PassportExBean.obtain(317);
        passportExBean.authcookie = token;
        passportModule.sendDataToModule(passportExBean);
    }
}
