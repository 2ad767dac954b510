/*
 * Tells the passport SDK which third-party logins this app supports and runs the two that work.
 * Most switches return a fixed false, and the unsupported hooks are empty. doWeiboSDKLogin and
 * doQQSDKLogin store a DemoCallback in the shared DemoCallbackHolder and then start an auth
 * activity in a new task, so the callback is in place before that activity runs. The callback
 * turns the result bundle into a thirdpartyLogin call on the presenter, or reports failure to the
 * view when the bundle is null. isWeiboSdkEnable and isQQSdkEnable depend only on whether the
 * matching package is installed on the device.
 */
package com.iqiyi.lemon.service.passport.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.iqiyi.lemon.service.passport.sdklogin.DemoCallback;
import com.iqiyi.lemon.service.passport.sdklogin.DemoCallbackHolder;
import com.iqiyi.lemon.service.passport.sdklogin.QQAuthActivity;
import com.iqiyi.lemon.service.passport.sdklogin.WbAuthActivity;
import com.iqiyi.passportsdk.external.IClient;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.thirdparty.ThirdLoginContract;
import com.iqiyi.passportsdk.thirdparty.baidu.BaiduBindCallback;

import java.lang.ref.WeakReference;

import org.velreren.video.module.icommunication.Callback;

public class DemoSdkLogin implements IClient.ISdkLogin {
    public static final String WEIBO_APPID = "微博appid";
    public static final String QQ_APPID = "QQ appid";

    public void initBaiduSapi() {
        // let empty
    }

  @Override
    public boolean isHuaweiSdkLoginEnable(Context context) {
        return false;
    }

    @Override
    public void logout_huawei() {
        // let empty
    }

    @Override
    public boolean isWeiboSdkEnable(Context context) {
        // Enabled exactly when isSinaAppInstalled finds its package, so the answer can change as
        // apps are installed or removed.
        return isSinaAppInstalled(context);
    }

    @Override
    public boolean isQQSdkEnable(Context context) {
        // Same rule as above, using isQQAppInstalled.
        return isQQAppInstalled(context);
    }

    /**
     * This switch and every switch down to isFacebookSdkLoginEnable return a constant false,
     * whatever the context or device state.
     */
    @Override
    public boolean isIqiyiLoginEnable() {
        return false;
    }

    @Override
    public boolean isQQLoginEnable() {
        return false;
    }

    @Override
    public boolean isWxLoginEnable() {
        return false;
    }

    @Override
    public boolean isWeiboLoginEnable() {
        return false;
    }

    @Override
    public boolean isMailLoginEnable() {
        return false;
    }

    @Override
    public boolean isMobileSdkEnable(Context context) {
        return false;
    }

    @Override
    public boolean isXiaomiSdkLoginEnable() {
        return false;
    }

    @Override
    public boolean isMobileLoginEnable() {
        return false;
    }

    @Override
    public boolean isFingerLoginEnable() {
        return false;
    }

    @Override
    public boolean isBaiduSdkLoginEnable() {
        return false;
    }

    @Override
    public boolean isQrLoginEnable() {
        return false;
    }

    @Override
    public boolean isFacebookSdkLoginEnable(Context context) {
        return false;
    }

    @Override
    public String getWeixinAppid() {
        return "微信appid";
    }

    /**
     * Unlike the switches above, this one is fixed to true.
     */
    @Override
    public boolean isImproveInfoAferRegister() {
        return true;
    }

    @Override
    public boolean isPassportPluginEnable() {
        return false;
    }

    @Override
    public boolean isShareLoginPluginInstalled(Context context) {
        // Always true, without looking at the context.
        return true;
    }

    @Override
    public void xiaomiSSO(final long requestId, String clientId, final Activity activity,
                          final Handler handler) {
        // let empty
    }

    @Override
    public void logout_xiaomi() {
        // let empty
    }

    @Override
    public void getQQUserInfo(ICallback<Bundle> callback) {
        // let empty
    }

    @Override
    public void doWeiboSDKLogin(final Context context,
                                final ThirdLoginContract.View view,
                                final ThirdLoginContract.Presenter presenter) {
        // Only weak references are captured, so the callback stored in the holder does not keep
        // the view or presenter alive. If either one has been collected, its branch below does
        // nothing.
        final WeakReference<ThirdLoginContract.View> viewWeakReference = new WeakReference<>(view);
        final WeakReference<ThirdLoginContract.Presenter> presenterWeakReference = new WeakReference<>(presenter);
        // Assigns the holder's callback field and replaces any callback set earlier, including one
        // from doQQSDKLogin.
        DemoCallbackHolder.get().callback = new DemoCallback() {
            @Override
            public void callback(Bundle values) {
                if (values != null) {
                    String uid = values.getString("uid");
                    String accessToken = values.getString("access_token");
                    String exprires_in = values.getString("expires_in");
                    long expIn = 0;
                    if (exprires_in != null) {
                        // expires_in is read as seconds from now and becomes an absolute time in
                        // epoch milliseconds. For example, "7200" at now = 1,000,000 ms gives
                        // 7,200,000 + 1,000,000 = 8,200,000. A missing value leaves 0, and a
                        // non-numeric one makes Long.parseLong throw NumberFormatException.
                        expIn = Long.parseLong(exprires_in) * 1000 + System.currentTimeMillis();
                    }
                    String refreshToken = values.getString("refresh_token");
                    String phone = values.getString("phone_num");
                    ThirdLoginContract.Presenter presenter1 = presenterWeakReference.get();
                    if (presenter1 != null) {
                        // Type 2 marks this flow, both here and in onThirdLoginFailed below. The
                        // expiry is passed as a decimal string.
                        presenter1.thirdpartyLogin(2, uid, phone, accessToken, String.valueOf(expIn));
                    }
                } else {
                    ThirdLoginContract.View view1 = viewWeakReference.get();
                    if (view1 != null) {
                        view1.onThirdLoginFailed(2);
                    }
                }
            }
        };
        Intent intent = new Intent(context, WbAuthActivity.class);
        // NEW_TASK is required because the context passed in may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public void mobileAuthorize(Context context, ThirdLoginContract.Presenter presenter) {
        // let empty
    }

    @Override
    public void baiduCustomLogin(String appId,
                                 String authorization, Bundle options,
                                 BaiduBindCallback callback) {
        // let empty
    }

    @Override
    public void doQQSDKLogin(final Context context,
                             final ThirdLoginContract.View view,
                             final ThirdLoginContract.Presenter presenter) {
        final WeakReference<ThirdLoginContract.View> viewWeakReference = new WeakReference<>(view);
        final WeakReference<ThirdLoginContract.Presenter> presenterWeakReference = new WeakReference<>(presenter);

        // Same holder assignment as in doWeiboSDKLogin, so whichever of the two flows ran last
        // owns the callback.
        DemoCallbackHolder.get().callback = new DemoCallback() {
            @Override
            public void callback(Bundle values) {
                if (values != null) {
                    String uid = values.getString("uid");
                    String accessToken = values.getString("access_token");
                    String exprires_in = values.getString("expires_in");
                    long expIn = 0;
                    if (exprires_in != null) {
                        // Same seconds-to-absolute-milliseconds conversion as in the flow above.
                        expIn = Long.parseLong(exprires_in) * 1000 + System.currentTimeMillis();
                    }
                    ThirdLoginContract.Presenter presenter1 = presenterWeakReference.get();
                    if (presenter1 != null) {
                        // Type 4 marks this flow, with an empty string in the phone slot.
                        presenter1.thirdpartyLogin(4, uid, "", accessToken, String.valueOf(expIn));
                    }
                } else {
                    ThirdLoginContract.View view1 = viewWeakReference.get();
                    if (view1 != null) {
                        view1.onThirdLoginFailed(4);
                    }
                }
            }
        };
        Intent intent = new Intent(context, QQAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void baiduSSO(String appId, String accesstoken, String accessSecret,
                         Bundle options,
                         WeakReference<Context> contextWeakReference,
                         BaiduBindCallback callback) {
        // let empty
    }

    @Override
    public void onBaiduSSOSuccess(BaiduBindCallback callback) {
        // let empty
    }

    @Override
    public boolean isBaiduSdkLogin() {
        return false;
    }

    public void logout_baidu() {
        // let empty
    }

    public void logout_facebook() {
        // let empty
    }

    public void facebook_init(ThirdLoginContract.View view, ThirdLoginContract.Presenter p) {
        // let empty
    }

    public void doFacebookLogin(Fragment fragment) {
        // let empty
    }

    public void prefetchMobilePhone(Context context, Callback callback) {
        // let empty
    }

    public void onFacebookLoginResult(int requestCode, int resultCode, Intent data) {
        // let empty
    }

    public void sendDataToFido(String encodedData, boolean useOtpAuth, int alterType, Callback<String> callback) {
        // let empty
    }

    public void startPassportPluginActivity(String intentAction, boolean cancelUEmpty, int sliderType, Callback<String> callback) {
        // let empty
    }

    @Override
    public void sendBaiduAtoken() {
        // let empty
    }

    public static boolean isSinaAppInstalled(Context context) {
        PackageInfo packageInfo;
        try {
            // The package is looked up with GET_SIGNATURES. NameNotFoundException means it is not
            // installed, and a null PackageInfo is treated the same way.
            packageInfo = context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean isQQAppInstalled(Context context) {
        PackageInfo packageInfo;
        try {
            // Same lookup and outcomes as isSinaAppInstalled, for a different package name.
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
