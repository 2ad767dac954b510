/*
 * Describes what the host application must supply to the passport code: actions such as feedback,
 * billboards, pingbacks and dialogs, region checks, and two nested contracts reached through
 * listener() and sdkLogin(). IListener receives login page creation, pause and resume, password
 * login success, and storage or camera permission results. ISdkLogin reports which login methods
 * are enabled and starts or logs out of third-party logins.
 */
package com.iqiyi.passportsdk.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduBindCallback;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.Callback;

public interface IClient {
    void startOnlineServiceActivity(Activity activity);

    /**
     * FeedbackManager passes its joined text entries as the third argument, so what arrives as
     * mobile can be multi-line text rather than a phone number.
     */
    void sendFeedback(Context context, String text, String mobile);

    void getFingerPrint();

    public void initPassport();

    public boolean isMainlandIP();

    public boolean isTaiwanMode();

    void showBillboard(Activity activity);

    void pingback(String pingbackString);

    ISdkLogin sdkLogin();

    IListener listener();

    public void clientAction(Bundle bundle);

    public void handleWeixinShareReq(String stringExtra);

    public void handleWeixinShareResp(int errCode);

    void showTipsDialog(Activity activity, String message, int type);

    public void getSNSBindList(Context context, Handler handler);


    public interface IListener {
        void onLoginUiCreated(Intent intent, String aboutLandingPage);

        void onPwdLoginSuccess();

        void onAccountActvityCreate(Activity accountActivity);

        void onActivityPause(Context context);

        void onActivityResume(Context context);

        /**
         * Each permission callback gets the grant result and the rationale flag as separate
         * booleans; the _storage and _camera variants differ only in which permission they report.
         */
        void onRequestPermissionsResult_storage(Context context,
                                                boolean permission_granted,
                                                boolean show_request_permission_rationale);

        void onNeverAskAgainChecked_storage(Context context, boolean checked, boolean show_request_permission_rationale);

        void onNeverAskAgainChecked_camera(Context context, boolean checked, boolean show_request_permission_rationale);

        void onRequestPermissionsResult_camera(Context context, boolean permission_granted, boolean show_request_permission_rationale);    }


    public interface ISdkLogin {
        /**
         * prefetchMobilePhone takes a raw Callback, while sendDataToFido and
         * startPassportPluginActivity take Callback<String>, so the type of the result handed to
         * the first is not fixed by its signature.
         */
        void prefetchMobilePhone(Context context,Callback callback);

        void mobileAuthorize(Context context, ThirdLoginContract.Presenter presenter);

        void sendDataToFido(String clientData, boolean isT, int operation, Callback<String> callback);

        void startPassportPluginActivity(String type,boolean isLogin,int favorite, Callback<String> callback);

        boolean isPassportPluginEnable();

        void doQQSDKLogin(Context context, ThirdLoginContract.View baseView, ThirdLoginContract.Presenter presenter);

        boolean isShareLoginPluginInstalled(Context context);

        boolean isMobileLoginEnable();

        boolean isWxLoginEnable();

        boolean isFingerLoginEnable();

        boolean isIqiyiLoginEnable();

        boolean isQrLoginEnable();

        boolean isQQLoginEnable();

        boolean isWeiboLoginEnable();

        void onBaiduSSOSuccess(BaiduBindCallback baiduBindCallback);

        void initBaiduSapi();

        boolean isXiaomiSdkLoginEnable();

        String getWeixinAppid();

        boolean isMailLoginEnable();

        /**
         * Some enable checks take a Context and others take none, such as isFacebookSdkLoginEnable
         * against isWxLoginEnable, so only the former can depend on the calling context.
         */
        boolean isFacebookSdkLoginEnable(Context context);

        void facebook_init(ThirdLoginContract.View view, ThirdLoginContract.Presenter presenter);

        void onFacebookLoginResult(int requestCode, int resultCode, Intent data);

        void doFacebookLogin(Fragment fragment);

        void logout_facebook();

        boolean isHuaweiSdkLoginEnable(Context context);


        void logout_huawei();

        void xiaomiSSO(long userId, String xiaomiSToken, Activity activity, Handler handler);

        void logout_xiaomi();



        boolean isWeiboSdkEnable(Context context);

        void doWeiboSDKLogin(Context context, ThirdLoginContract.View view, ThirdLoginContract.Presenter presenter);



        boolean isImproveInfoAferRegister();

        boolean isMobileSdkEnable(Context context);

        boolean isQQSdkEnable(Context context);

        boolean isBaiduSdkLogin();

        boolean isBaiduSdkLoginEnable();

        void logout_baidu();

        void sendBaiduAtoken();

        /**
         * baiduCustomLogin and baiduSSO are void and report back only through the
         * BaiduBindCallback argument.
         */
        void baiduCustomLogin(String bd_username, String bd_password, Bundle bundle, BaiduBindCallback bindCallback);

        /**
         * The context arrives as a WeakReference, so get() can return null once the context has
         * been collected, and an implementation has to check it before use.
         */
        void baiduSSO(String bd_username, String bd_uss, String bd_atoken, Bundle bundle,WeakReference<Context> context, BaiduBindCallback bindCallback);

        void getQQUserInfo(ICallback<Bundle> bundleICallback);
    }
}
