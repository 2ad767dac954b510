/*
 * Account page that binds a third-party social account through a ThirdpartyWebView, using the
 * SNSType the host activity passed as transform data. onViewCreated sets the title from the type's
 * login_type and calls findView, which wires the back button and the bind callback and then starts
 * the bind with bind_type. The callback shows a loading bar before the request. On success or
 * failure it dismisses the bar, toasts the result, destroys the web view and leaves the page via
 * the back key.
 */
package org.velreren.android.video.ui.account.sns;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.model.SNSType;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyBindCallback;
import com.iqiyi.passportsdk.thirdparty.ThirdpartyWebView;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPage;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.view.PViewConfig;

public class PhoneSNSBind extends A_BaseUIPage {
    public final String TAG = getClass().getSimpleName();
    /**
     * Root view stored in onViewCreated; setTopTitle and findView look up their views in it, so
     * both need it set first.
     */
    private View includeView;

    private SNSType mSnsType;
    private ThirdpartyWebView mSNSLoginWebView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.psdk_sns_webview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        includeView = view;
        Object transformData = mActivity.getTransformData();

        if (!(transformData instanceof SNSType)) {
            // Without an SNSType nothing else is set up: the title keeps its layout text, and
            // mSnsType and mSNSLoginWebView stay null.
            return;
        }

        mSnsType = (SNSType) transformData;

        setTopTitle(mActivity.getString(PassportHelper.getNameByLoginType(mSnsType.login_type)));

        findView();

        PViewConfig.apply(mActivity);

    }

    public void setTopTitle(String text) {
        TextView mTopTitle = (TextView) includeView.findViewById(R.id.phoneTitle);
        mTopTitle.setText(text);
    }

    @SuppressLint("StringFormatInvalid")
    private void doSuccess() {
        Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_sns_bind_success,
                mActivity.getString(PassportHelper.getNameByLoginType(mSnsType.login_type))));
        // The web view is destroyed before the back key leaves the page; doFail does the same with
        // the failure message.
        mSNSLoginWebView.destroy();
        mActivity.sendBackKey();
    }

    @SuppressLint("StringFormatInvalid")
    private void doFail() {
        Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_sns_bind_fail,
                mActivity.getString(PassportHelper.getNameByLoginType(mSnsType.login_type))));
        mSNSLoginWebView.destroy();
        mActivity.sendBackKey();
    }

    public boolean findView() {
        TextView mTopBack = (TextView) includeView.findViewById(R.id.phoneTopMyAccountBack);
        mTopBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.sendBackKey();
            }
        });
        mSNSLoginWebView = (ThirdpartyWebView) includeView.findViewById(R.id.thirdpartyWebView);

        mSNSLoginWebView.setThirdpartyBindCallback(new ThirdpartyBindCallback() {

            @Override
            public void onSuccess() {
                mActivity.dismissLoadingBar();

                doSuccess();
            }

            @Override
            public void onFailed() {
                mActivity.dismissLoadingBar();
                doFail();
            }

            @Override
            public void onBefore() {
                mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
            }
        });
        // The bind starts only after the callback is registered, so onBefore and the result
        // callbacks are attached from the first request.
        mSNSLoginWebView.bind(mSnsType.bind_type);

        // Always returns true, and onViewCreated ignores the result.
        return true;
    }

    private DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            // The null check covers the case where onViewCreated returned early and the web view
            // was never looked up; the bind list page opens either way.
            if (mSNSLoginWebView != null) {
                mSNSLoginWebView.stopLoading();
                mSNSLoginWebView.destroy();
            }
            mActivity.openUIPage(PhoneAccountActivity.UiId.SNSBINDLIST.ordinal());
        }
    };
}
