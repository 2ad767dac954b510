/*
 * Static flows, run from an A_BaseUIPageActivity, that bind or change a phone number and set or
 * change the main device. Each flow can show a loading bar, then calls RegisterManager; on success
 * it updates state and navigates. On error code P00223 it runs the secondary-verification path. If
 * LoginFlow holds no secondary check token, it opens the inspect page directly. Otherwise it calls
 * verifyCenterInit, stores the result and a token chosen by the check's level and auth type in
 * RegisterManager, then opens the inspect page. Other failures record a pingback with the page's
 * rpage and show ConfirmDialog. Shared state lives in the RegisterManager, LoginFlow and
 * MdeviceCache singletons.
 */
package org.velreren.android.video.ui.account.inspection;

import android.content.DialogInterface;
import android.os.Bundle;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;

public class InspectBizUtils {
    private InspectBizUtils() {
    }

    public static final String TAG = "InspectBizUtils---> ";

    /**
     * @param bindOrChangePhoneRpage 打点用的rpage
     */
    public static void tryToBindOrChangePhoneNum(final A_BaseUIPageActivity activity, final String mobiPhone,
                                                 final String areaCode, final int pageAction, boolean showSubmittedaFloat, final String bindOrChangePhoneRpage) {

        // showSubmittedaFloat only controls showing the bar; each callback below still calls
        // dismissLoadingBar whether or not it was shown.
        if (showSubmittedaFloat) {
            activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        }

        // The session id and first inspect token are read from RegisterManager at call time, so
        // they come from whatever earlier step stored them there.
        final String sessionId = RegisterManager.getInstance().getSessionId();
        final String authCookie = RegisterManager.getInstance().getInspectToken1();
        // RequestTypeMapper turns the page action into the request type sent with the bind
        // request.
        RegisterManager.getInstance().setOrChangePhoneNum(authCookie, mobiPhone, areaCode, sessionId, RequestTypeMapper.getRequestType(pageAction), new RequestCallback() {

            @Override
            public void onSuccess() {
                // The cached user gets the new number before the page switches to the under-login
                // page.
                updateUserPhoneNum(mobiPhone);
                activity.dismissLoadingBar();
                PassportHelper.hideSoftkeyboard(activity);
                Passport.basecore().toast(activity, R.string.psdk_phone_my_account_bind_success);
                // 绑手机成功后跳转到登录后页面
                activity.replaceUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
            }

            @Override
            public void onFailed(String code, String failMsg) {
                activity.dismissLoadingBar();

                // The failure code is appended to the rpage pingback before any branching, so
                // every server failure is recorded, P00223 included.
                PassportPingback.append(bindOrChangePhoneRpage, code);
                PassportHelper.hideSoftkeyboard(activity);

                // 安全验证，需要调verifycenter/init接口
                if ("P00223".equals(code)) {
                    // A missing secondary check result counts as an empty token, so null and empty
                    // both skip verifyCenterInit and open the inspect page directly.
                    String inspectToken2 = LoginFlow.get().getSecondaryCheckEnvResult() == null ? "" : LoginFlow.get().getSecondaryCheckEnvResult().getToken();
                    if (PsdkUtils.isEmpty(inspectToken2)) {
                        jumpToInspectPageForSecondInspect(activity, mobiPhone, areaCode, PassportUtil.getUserEmail(), pageAction);
                        return;
                    }

                    PassportApi.verifyCenterInit(mobiPhone, areaCode, new ICallback<VerifyCenterInitResult>() {

                        @Override
                        public void onSuccess(VerifyCenterInitResult result) {
                            // Only A00000 stores the init result and a new inspect token; any
                            // other code still opens the inspect page, with the RegisterManager
                            // tokens left as they were.
                            if ("A00000".equals(result.getCode())) {
                                activity.dismissLoadingBar();
                                RegisterManager.getInstance().setVerifyInitResult(result);
                                CheckEnvResult secondaryCheckEnvResult = LoginFlow.get().getSecondaryCheckEnvResult();
                                // Level 2 with auth type 3 stores result.getToken(); every other
                                // combination, including a null check result, stores
                                // getSecodToken(). The help token is cleared in both cases.
                                if (secondaryCheckEnvResult != null && secondaryCheckEnvResult.getLevel() == 2 && secondaryCheckEnvResult.getAuth_type() == 3) {   // 提权验证
                                    RegisterManager.getInstance().setInspectToken2(result.getToken());
                                } else {    // 二次安全验证
                                    RegisterManager.getInstance().setInspectToken2(result.getSecodToken());
                                }
                                RegisterManager.getInstance().setInspectHelpToken(null);
                                jumpToInspectPageForSecondInspect(activity, mobiPhone, areaCode, PassportUtil.getUserEmail(), pageAction);
                            } else {
                                jumpToInspectPageForSecondInspect(activity, mobiPhone, areaCode, PassportUtil.getUserEmail(), pageAction);
                            }
                        }

                        @Override
                        public void onFailed(Object o) {
                            // If verifyCenterInit itself fails, the dialog shows the original bind
                            // failure message and code, not the init failure.
                            ConfirmDialog.show(activity, failMsg, code, bindOrChangePhoneRpage);
                        }
                    });

                } else {
                    ConfirmDialog.show(activity, failMsg, code, bindOrChangePhoneRpage);
                }

            }

            @Override
            public void onNetworkError() {
                // 网络连接失败
                activity.dismissLoadingBar();
                PassportHelper.hideSoftkeyboard(activity);
                // Network errors are logged as a psprt_timeout click on the rpage rather than
                // through append.
                PassportPingback.click("psprt_timeout", bindOrChangePhoneRpage);
                Passport.basecore().toast(activity, activity.getString(R.string.psdk_tips_network_fail_and_try));
            }
        });

    }

    /**
     * 绑手机成功，同步更新本地缓存
     */
    private static void updateUserPhoneNum(String mobiPhone) {
        // Edits a clone and sets it back, so only the phone field of the cached login response
        // changes.
        UserInfo user = Passport.cloneUserInfo();
        user.getLoginResponse().phone = mobiPhone;
        Passport.setCurrentUser(user);
    }

    /**
     * 引导用户去进行二次安全验证
     */
    private static void jumpToInspectPageForSecondInspect(A_BaseUIPageActivity activity, String mobiPhone, String areaCode, String email, int pageAction) {
        Bundle receive = new Bundle();
        receive.putString("phoneNumber", mobiPhone);
        receive.putString("areaCode", areaCode);
        receive.putString("email", email);

        // The original page action travels with the bundle; UI_ACTION is derived from it below.
        receive.putInt("page_action_vcode", pageAction);
        int uiAction = 0;
        // Mapping: 2→203, 11→200, 7→204, 8→201; any other action leaves uiAction at 0, e.g.
        // pageAction 5 sends UI_ACTION 0.
        switch (pageAction) {
            case 2:
                uiAction = 203;
                break;
            case 11:
                uiAction = 200;
                break;
            case 7:
                uiAction = 204;
                break;
            case 8:
                uiAction = 201;
                break;
        }
        receive.putInt("UI_ACTION", uiAction);
        activity.replaceUIPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), true, receive);
    }


    /**
     * 切换/设置主设备
     */
    public static void setOrChangeMainDevice(final A_BaseUIPageActivity activity, final int primaryDeviceType,
                                             final String phoneNumber, final String areaCode, final String email, boolean showLoading, final String rpage) {
        if (showLoading) {
            activity.showLoginLoadingBar(activity.getString(R.string.psdk_loading_wait));
        }

        // No parameters go into this request; phoneNumber, areaCode and email are used only for
        // later navigation and verification.
        RegisterManager.getInstance().setOrChangeMainDevice(new RequestCallback() {

            @Override
            public void onSuccess() {
                activity.dismissLoadingBar();
                // MdeviceCache type "1" selects the change wording; any other value, null
                // included, selects the set wording. jumpToMainDevicePage uses the same check.
                if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
                    Passport.basecore().toast(activity, activity.getString(R.string.psdk_inspect_change_main_device_success));
                } else {
                    Passport.basecore().toast(activity, activity.getString(R.string.psdk_inspect_set_main_device_success));
                }

                jumpToMainDevicePage(activity, phoneNumber, areaCode);
            }

            @Override
            public void onFailed(String code, String failMsg) {

                PassportPingback.append(rpage, code);
                // 安全验证，需要调verifycenter/init接口
                if ("P00223".equals(code)) {
                    String inspectToken2 = LoginFlow.get().getSecondaryCheckEnvResult() == null ? "" : LoginFlow.get().getSecondaryCheckEnvResult().getToken();
                    if (PsdkUtils.isEmpty(inspectToken2)) {
                        // Unlike the bind flow, onFailed here does not dismiss the bar up front,
                        // so each branch dismisses it itself.
                        activity.dismissLoadingBar();
                        // primaryDeviceType is passed as the page action, so it goes through the
                        // same 2/11/7/8 mapping in jumpToInspectPageForSecondInspect.
                        jumpToInspectPageForSecondInspect(activity, phoneNumber, areaCode, email, primaryDeviceType);
                        return;
                    }

                    PassportApi.verifyCenterInit(phoneNumber, areaCode, new ICallback<VerifyCenterInitResult>() {

                        @Override
                        public void onSuccess(VerifyCenterInitResult result) {
                            if ("A00000".equals(result.getCode())) {
                                activity.dismissLoadingBar();
                                RegisterManager.getInstance().setVerifyInitResult(result);
                                CheckEnvResult secondaryCheckEnvResult = LoginFlow.get().getSecondaryCheckEnvResult();
                                if (secondaryCheckEnvResult != null && secondaryCheckEnvResult.getLevel() == 2 && secondaryCheckEnvResult.getAuth_type() == 3) {   // 提权验证
                                    RegisterManager.getInstance().setInspectToken2(result.getToken());
                                } else {    // 二次安全验证
                                    RegisterManager.getInstance().setInspectToken2(result.getSecodToken());
                                }
                                RegisterManager.getInstance().setInspectHelpToken(null);
                                jumpToInspectPageForSecondInspect(activity, phoneNumber, areaCode, email, primaryDeviceType);
                            } else {
                                activity.dismissLoadingBar();
                                jumpToInspectPageForSecondInspect(activity, phoneNumber, areaCode, email, primaryDeviceType);
                            }
                        }

                        @Override
                        public void onFailed(Object o) {
                            activity.dismissLoadingBar();
                            // As in the bind flow, an init failure shows the original failure
                            // message and code.
                            ConfirmDialog.show(activity, failMsg, code, rpage);
                        }
                    });

                } else {
                    activity.dismissLoadingBar();
                    ConfirmDialog.show(activity, failMsg, code, rpage);
                }
            }


            @Override
            public void onNetworkError() {
                // 网络连接失败
                activity.dismissLoadingBar();

                PassportPingback.click("psprt_timeout", rpage);
                Passport.basecore().toast(activity, R.string.psdk_tips_network_fail_and_try);
            }
        });

    }

    /**
     * Shows a titled confirmation, then on dismiss replaces the page with PRIMARYDEVICE; type "1"
     * gives the edit texts and page_action_primary 11, anything else the set texts and 14.
     */
    private static void jumpToMainDevicePage(A_BaseUIPageActivity activity, final String phoneNumber, final String areaCode) {
        String title, msg;
        if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
            title = activity.getString(R.string.psdk_account_primarydevice_setsuccuss_edit);
            msg = activity.getString(R.string.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = activity.getString(R.string.psdk_account_primarydevice_setsuccuss);
            msg = activity.getString(R.string.psdk_account_primarydevice_setsuccusstext);

        }
        ConfirmDialog.showWithTitle(activity, title, msg, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Bundle args = new Bundle();
                args.putString("areaCode", areaCode);
                args.putString("phoneNumber", phoneNumber);
                // MdeviceCache is read again at dismiss time rather than reusing the value read
                // when the dialog was built.
                if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
                    args.putInt("page_action_primary", 11);
                } else {
                    args.putInt("page_action_primary", 14);
                }
                activity.replaceUIPage(PhoneAccountActivity.UiId.PRIMARYDEVICE.ordinal(), true, args);
            }
        });
    }

}
