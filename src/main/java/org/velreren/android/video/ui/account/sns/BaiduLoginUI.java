/*
 * Embedded page that runs the SAPI web login inside the account activity and turns a successful
 * authorization into an account login. On authorization success, the current SAPI session's bduss
 * is exchanged for an OAuth access token. The session's uid and username, together with that token
 * and its expiry, then go to ThirdpartyLogin.login. The ThirdpartyLoginCallback routes the answer:
 * a success toast followed by phone binding or leaving the page, device-verification pages,
 * protection, register or remote-switch dialogs, or a failure toast. A loading bar is shown when
 * the exchange starts, and most outcomes dismiss it.
 */
package org.velreren.android.video.ui.account.sns;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.SapiCallback;
import com.baidu.sapi2.result.OAuthResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.SapiUtils;
import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLogin;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyLoginCallback;
import com.iqiyi.passportsdk.utils.PassportPingback;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.login.AbsMultiAccountUI;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.android.video.ui.account.view.PViewConfig;

public class BaiduLoginUI extends AbsMultiAccountUI {
    /**
     * SAPI session captured when authorization succeeds. Its bduss drives the OAuth exchange, and
     * its uid and username go into the login request.
     */
    private SapiAccount mSapiAccout;
    /**
     * Result kept from the OAuth exchange; its access token and expiry are sent to
     * ThirdpartyLogin.
     */
    private OAuthResult mOauthResult;

    protected int getContentLayoutId() {
        return R.layout.psdk_layout_sapi_webview;
    }

    private SapiWebView sapiWebView;

    private AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            // Authorization only yields a SAPI session; this step goes on to exchange it for an
            // access token and then the account login.
            bdussExchangeAtoken();
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            showFailToast();
        }
    };

    private void bdussExchangeAtoken() {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_login));

        // Reads the session left by the authorization that just succeeded. The bduss passed to
        // oauth below and the uid and username read in onSuccess all come from it.
        mSapiAccout = SapiAccountManager.getInstance().getSession();
        SapiAccountManager.getInstance().getAccountService().oauth(new SapiCallback<OAuthResult>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(OAuthResult oAuthResult) {
                mOauthResult = oAuthResult;
                // expiresIn is turned into text by concatenating it with an empty string, because
                // this argument is passed as a String.
                ThirdpartyLogin.login(1, mSapiAccout.uid, mSapiAccout.username,
                        mOauthResult.accessToken, "" + mOauthResult.expiresIn, "", mThirdpartyLoginCallback);
            }

            @Override
            public void onFailure(OAuthResult oAuthResult) {
                // showFailToast also dismisses the loading bar opened at the start of the
                // exchange.
                showFailToast();
            }

            @Override
            public void onFinish() {

            }

        }, mSapiAccout.bduss);
    }

    private ThirdpartyLoginCallback mThirdpartyLoginCallback = new ThirdpartyLoginCallback() {
        @Override
        public void onSuccess() {
            PassportUtil.setLoginType(1);

            UserBehavior.setLastLoginWay(String.valueOf(1));
            PassportPingback.show("mba3rdlgnok_bd");
            showSuccessToast();

            // Phone binding is offered only when the verification state is not 1 and the helper
            // asks for it. In that case replaceUIPage swaps this page out; otherwise the page
            // leaves via the back key and then runs the multi-account check from the base class.
            if (PassportUtil.getVerificationState() != 1 && PassportHelper.isNeedToBindPhoneAfterLogin()) {
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), true, null);
            } else {
                mActivity.sendBackKey();

                isSatisfyMultiAccount();
            }
        }

        @Override
        public void onFailed() {
            showFailToast();
        }

        @Override
        public void onNewDevice() {
            mActivity.dismissLoadingBar();

            Bundle bundle = new Bundle();
            // Tells the device-verification page that this flow does not set a primary device.
            bundle.putBoolean("isSetPrimaryDevice", false);
            mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_DEVICE.ordinal(), bundle);
        }

        @Override
        public void onNewDeviceH5() {
            mActivity.dismissLoadingBar();
            mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_DEVICE_H5.ordinal());
        }

        @Override
        public void onProtect(String phone) {
            mActivity.dismissLoadingBar();
            ConfirmDialog.showLoginProtectTipsDialog(mActivity, phone, getRpage());
        }

        @Override
        public void onMustVerifyPhone() {
            // Returns without touching the UI once this page is no longer added to its activity;
            // in that case the loading bar is not dismissed here.
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();

            // Marks the flow as third-party rather than password login before the phone
            // verification entrance is opened.
            LoginFlow.get().setThirdpartyLogin(true);
            LoginFlow.get().setPwdLogin(false);
            mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_ENTRANCE.ordinal());
        }

        @Override
        public void onShowRegisterDialog(String token, String loginResponse) {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();

            ConfirmDialog.showRegisterProtocolDialog(mActivity);
        }

        @Override
        public void onRemoteSwitchOff(String toastTxt, String loginResponse) {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            ConfirmDialog.showWhenRemoteSwiterOff(mActivity, loginResponse, null);
        }

        @Override
        public void beforeLogin() {

        }
    };

    @SuppressLint("StringFormatInvalid")
    private void showFailToast() {
        Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_sns_login_fail,
                mActivity.getString(R.string.psdk_sns_title_baidu)));
        mActivity.dismissLoadingBar();
    }

    @SuppressLint("StringFormatInvalid")
    private void showSuccessToast() {
        Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_sns_login_success,
                mActivity.getString(R.string.psdk_sns_title_baidu)));
        mActivity.dismissLoadingBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment onCreate runs before onViewCreated, so SAPI is initialised before setupViews
        // builds and loads the web view.
        Passport.client().sdkLogin().initBaiduSapi();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Stored first because setupViews looks up the SapiWebView through includeView.
        includeView = view;

        setupViews();
        PViewConfig.apply(mActivity);
    }

    protected String getRpage() {
        return "";
    }

    protected String getPageTag() {
        return "";
    }

    protected void setupViews() {
        sapiWebView = (SapiWebView) includeView.findViewById(R.id.sapi_webview);
        addCustomView();

        // Only a finish callback is set here, and it leaves through the host activity's back key
        // rather than finish().
        sapiWebView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                mActivity.sendBackKey();
            }
        });
        sapiWebView.setAuthorizationListener(authorizationListener);
        sapiWebView.loadLogin(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on, so the SapiWebView receives results of activities started
        // during the web login.
        sapiWebView.onAuthorizedResult(requestCode, resultCode, data);
    }

    @Override
    protected void endLogin() {
        // Base-class hook; here it shows FingerLoginHelper's guide dialog.
        FingerLoginHelper.showFingerGuideDialog(mActivity);
    }

    private void addCustomView() {
        // Same setup as BaiduBaseActivity.addCustomView, except that this page is not an Activity.
        // The host mActivity therefore supplies the inflater and the progress bar's context. It
        // must run after sapiWebView is assigned.
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View noNetworkView = inflater.inflate(R.layout.psdk_load_data_exception_hint, null);
        noNetworkView.setOnClickListener(new OnClickListener() {
            public void onClick(final View v) {
                sapiWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        noNetworkView.setVisibility(View.INVISIBLE);
                        sapiWebView.reload();
                    }
                });
            }
        });
        sapiWebView.setNoNetworkView(noNetworkView);

        final View timeoutView = inflater.inflate(R.layout.psdk_load_data_exception, null);
        timeoutView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sapiWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        timeoutView.setVisibility(View.INVISIBLE);
                        sapiWebView.reload();
                    }
                });
            }
        });
        sapiWebView.setTimeoutView(timeoutView);

        //添加进度条
        try {
            // Any failure here is swallowed, and the login page then loads without a progress bar.
            android.widget.ProgressBar pb = new android.widget.ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
            android.widget.AbsoluteLayout.LayoutParams params = new android.widget.AbsoluteLayout.LayoutParams(android.widget.AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    SapiUtils.dip2px(mActivity, 2), 0, 0);
            pb.setLayoutParams(params);
            sapiWebView.setProgressBar(pb);
        } catch (Throwable e2) {
            // ignore
        }
    }
}
