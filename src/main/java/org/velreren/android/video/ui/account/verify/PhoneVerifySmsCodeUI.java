/*
 * Runs a screen where the user enters an SMS code sent to a phone number, then submits it to one
 * of many account operations chosen by the integer page_action_vcode. onViewCreated loads state
 * from the activity's transform bundle or from saved instance state. findViews and initViews then
 * build the SmsCodeViewHolder and post message 1 to the ReceiveSmsHandler. Once the code fields
 * are full, onSmsCodeFill joins them into authCode, and handleSmsCodeFill routes it to login or
 * register, device, phone-change or finger calls, or to a plain verify whose success goes on
 * through handlePageAction. Resends go through getVerifyCodeRetry, whose callbacks may lead to an
 * image-code dialog, a slide verification, or the upstream-SMS page.
 */
package org.velreren.android.video.ui.account.verify;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.inspection.InspectSendSmsCallback;
import com.iqiyi.passportsdk.interflow.InterflowSdk;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceApi;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.model.OnlineDeviceInfo;
import com.iqiyi.passportsdk.multiaccount.MultiAccountPresenter;
import com.iqiyi.passportsdk.multiaccount.MultiAccountResult;
import com.iqiyi.passportsdk.register.GetSmsCodeCallback;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.register.SlideRequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.ProblemsDialog;
import org.velreren.android.video.ui.account.dialog.VcodeEnterDialog;
import org.velreren.android.video.ui.account.editinfo.EditInfoUtils;
import org.velreren.android.video.ui.account.editinfo.MultiEditInfoActivity;
import org.velreren.android.video.ui.account.inspection.InspectBizUtils;
import org.velreren.android.video.ui.account.lite.ISmsCodeUI;
import org.velreren.android.video.ui.account.lite.SmsCodeViewHolder;
import org.velreren.android.video.ui.account.login.AbsMultiAccountUI;
import org.velreren.android.video.ui.account.login.finger.FingerLoginHelper;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.android.video.ui.account.util.UserBehavior;
import org.velreren.basecore.utils.KeyboardUtils;

/**
 * Acts as the SmsCodeViewHolder's ISmsCodeUI (the holder is built with this), as the
 * ReceiveSmsHandler's IUI (countDown and reCount), and as VcodeEnterDialog's IVcodeGetter. An
 * image code typed into that dialog comes back through onVcodeGet.
 */
public class PhoneVerifySmsCodeUI extends AbsMultiAccountUI implements VcodeEnterDialog.IVcodeGetter, ReceiveSmsHandler.IUI, ISmsCodeUI {
    /**
     * Request codes handed to PassportHelper.toSlideVerification and matched in onActivityResult.
     * Code 1 leads to checkCaptcha, which retries the phone replacement. Code 2 resends the SMS
     * code with the slide token.
     */
    public static final int REQUEST_CODE_REPLACE_PHONE_NUM = 1;
    public static final int REQUEST_CODE_TO_SLIDE_VERIFICTION = 2;

    /**
     * Serves as the fragment tag for VcodeEnterDialog, as the log tag in onKeyDown, and as the
     * value returned by getPageTag.
     */
    public static final String PAGE_TAG = "PhoneVerifyCodeUI";

    /**
     * Both start out empty, but getTransformData reads areaName without a default, so areaName can
     * become null after loading a bundle.
     */
    private String areaCode = "";
    private String areaName = "";
    private String phoneNumber;
    /**
     * Rebuilt from the input fields on every onSmsCodeFill, and read by every submit path and by
     * the bundles that carry the code to the next page.
     */
    private String authCode;
    /**
     * Stays false until the user confirms leaving in the back-key dialog. After that, the re-sent
     * back key passes through onKeyDown instead of raising the dialog again.
     */
    private boolean isBackTipShowed;
    private SmsCodeViewHolder smsView;
    private TextView tv_problems;
    private ProblemsDialog problemsDialog;
    /**
     * Null until the first onNeedVcode. Once set, getVerifyCodeRetry reopens this dialog instead
     * of sending a new request.
     */
    private VcodeEnterDialog vcodeEnterDialog;
    private boolean isBaseLine = false;
    private boolean isInspectFlow;
    private boolean isFromSeconInspect;
    /**
     * Selects the submit branch in handleSmsCodeFill, the follow-up in handlePageAction, the
     * request type and the rpage name. If the incoming bundle lacks the key it reads as 0, which
     * takes the default branches.
     */
    private int page_action_vcode;
    /**
     * Passed to RegisterManager.replacePhone, and on success it chooses page_action_vcode 1 (true)
     * or 2 (false) for the UNDERLOGIN page.
     */
    private boolean isMdeviceChangePhone; //是DM过来的还是替换手机号过来的

    /**
     * Kept so onDestroyView can detach the same listener that findViews attached.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Receives this page as its IUI. Message 1 is posted whenever a code request starts, and
     * message 2 after most request outcomes.
     */
    private ReceiveSmsHandler handler = new ReceiveSmsHandler(this);

    /**
     * Detaches the keyboard listener and removes queued what=1 messages, so none of them reach the
     * handler after the views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyboardUtils.detach(mActivity, layoutListener);
        handler.removeMessages(1);
    }

    @Override
    public void countDown(int time) {
        smsView.tv_verify_code.setText(mActivity.getString(R.string.psdk_bind_phone_number_remain_counter, time));
        smsView.tv_verify_code.setEnabled(false);
    }

    @Override
    public void reCount() {
        smsView.tv_verify_code.setText(R.string.psdk_bind_phone_number_get_verify_code);
        smsView.tv_verify_code.setEnabled(true);
    }

    /**
     * Needs includeView to be set first, which onViewCreated does before calling this. The holder,
     * tv_problems and layoutListener created here are used by every later method.
     */
    private void findViews() {
        smsView = new SmsCodeViewHolder(includeView, this);
        tv_problems = includeView.findViewById(R.id.tv_problems);
        tv_problems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two package checks lead to the full problems list. Any other host gets
                // a single tip dialog whose dismiss listener does nothing.
                if (InterflowSdk.isQiyiPackage(mActivity) || PsdkUtils.isPpsPackage(mActivity)) {
                    showProblemsDialog();
                } else {
                    ConfirmDialog.show(mActivity, getString(R.string.psdk_phone_my_account_no_sms_tip),
                            new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                }
            }
        });

        // Each keyboard change builds fresh LayoutParams, bottom-aligned and centred, so any
        // margin from the layout file is replaced. Shown: the bottom margin is 20 less than the
        // reported keyboard height, e.g. 800 gives 780. Hidden: the margin is 0.
        layoutListener = KeyboardUtils.attach(mActivity, new KeyboardUtils.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {
                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                if (isShowing) {
                    rp.bottomMargin = KeyboardUtils.getKeyboardHeight(mActivity) - 20;
                }
                tv_problems.setLayoutParams(rp);
            }

            @Override
            public void onKeyboardHeightChanged(int height) {

            }
        });
    }

    /**
     * Builds the dialog lazily once, so its item array is fixed by page_action_vcode on the first
     * show. Actions 1 and 2 use verify3, all others verify2.
     */
    private void showProblemsDialog() {
        if (problemsDialog == null) {
            problemsDialog = new ProblemsDialog(mActivity);
            if (page_action_vcode == 2
                    || page_action_vcode == 1) {
                problemsDialog.setItems(mActivity.getResources().getStringArray(R.array.psdk_account_problems_verify3));
            } else {
                problemsDialog.setItems(mActivity.getResources().getStringArray(R.array.psdk_account_problems_verify2));
            }
            problemsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    problemsDialog.dismiss();
                    // The item mapping depends on the action. For 1 and 2: item 0 is
                    // onNotGetSmsCode and item 1 is onMoreProblem. Otherwise: item 0 opens the
                    // appeal flow, item 1 is onNotGetSmsCode and item 2 is onMoreProblem. A
                    // position with no case does nothing after the dismiss.
                    switch (position) {
                        case 0:
                            if (page_action_vcode == 2
                                    || page_action_vcode == 1) {
                                onNotGetSmsCode();
                            } else {
                                onNotGetSmsCodeWhenChangePhoneNum();
                            }
                            break;
                        case 1:
                            if (page_action_vcode == 2
                                    || page_action_vcode == 1) {
                                onMoreProblem();
                            } else {
                                onNotGetSmsCode();
                            }
                            break;
                        case 2:
                            onMoreProblem();
                            break;
                    }
                }
            });
        }
        problemsDialog.show();
        PassportPingback.click("psprt_help", getRpage());
    }

    /**
     * Goes to the appeal system when PassportHelper reports it open, and otherwise falls back to
     * the client's online service screen.
     */
    private void onNotGetSmsCodeWhenChangePhoneNum() {
        PassportPingback.click("psprt_appeal", getRpage());
        if (PassportHelper.isOpenAppealSys()) {
            PassportHelper.jump2Appeal();
        } else {
            Passport.client().startOnlineServiceActivity(mActivity);
        }
    }

    /**
     * The pingback is sent before the isAdded check, so it is logged even when no dialog can be
     * shown. Actions 2, 3, 4 and 5 (canVerifyUpSMS) get a dialog with a cancel button. Action 1
     * gets the reg-tips toast, and every other action gets the over-limit toast.
     */
    private void onNotGetSmsCode() {
        PassportPingback.click("psprt_smsdelay", getRpage());
        if (!isAdded()) return;
        if (canVerifyUpSMS()) {
            ConfirmDialog.show(mActivity, getString(R.string.psdk_sms_over_reg_tips), getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.click("sxdx_ydwt_qx", "sxdx_ydwt");
                }
            });
        } else {
            if (page_action_vcode == 1) {
                Passport.basecore().toast(mActivity, R.string.psdk_sms_over_reg_tips);
            } else {
                Passport.basecore().toast(mActivity, R.string.psdk_sms_over_limit_tips);
            }
        }
    }

    private void onMoreProblem() {
        PassportPingback.click("psprt_help", getRpage());
        Passport.client().startOnlineServiceActivity(mActivity);
    }

    /**
     * Shows the error state first: paste code cleared, every code line enabled and selected. The
     * inputs are reset only when the user taps OK, which empties all fields, moves input and focus
     * back to the first, sets isErrorPending and posts clearRunnable after 650 ms.
     */
    public void onVcodeError(String errorInfo, final String code) {
        smsView.mPasteCode = null;
        for (View item : smsView.vcode_lines) {
            item.setEnabled(true);
            item.setSelected(true);
        }

        ConfirmDialog.show(mActivity, errorInfo,
                mActivity.getString(R.string.psdk_btn_OK),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != code) {
                            // Only a non-null server code is appended, so network errors (code
                            // null) add no "1/1" pingback.
                            PassportPingback.append(getRpage(), code, "1/1");
                        }
                        smsView.currentInput = 0;
                        smsView.getFocus().requestFocus();
                        for (TextView textview : smsView.editTexts) {
                            textview.setText(null);
                        }
                        smsView.isErrorPending = true;
                        smsView.clearHandler.postDelayed(smsView.clearRunnable, 650);
                    }
                });
    }

    /**
     * Same reset as onVcodeError, but the message is a toast and the fields are cleared at once
     * instead of after a dialog tap. Callbacks pick this form for server-side failures in several
     * flows.
     */
    public void onVcodeErrorToast(String errorInfo, final String code) {
        smsView.mPasteCode = null;
        for (View item : smsView.vcode_lines) {
            item.setEnabled(true);
            item.setSelected(true);
        }

        Passport.basecore().toast(mActivity, errorInfo);
        if (null != code) PassportPingback.append(getRpage(), code, "1/1");
        smsView.currentInput = 0;
        smsView.getFocus().requestFocus();
        for (TextView textview : smsView.editTexts) {
            textview.setText(null);
        }
        smsView.isErrorPending = true;
        smsView.clearHandler.postDelayed(smsView.clearRunnable, 650);
    }

    /**
     * Called by the view holder through ISmsCodeUI and forwarded to PassportHelper with the host
     * activity.
     */
    @Override
    public void showKeyboard(View view) {
        PassportHelper.showSoftKeyboard(view, mActivity);
    }

    @Override
    public void onSmsCodeFill() {
        smsView.mPasteCode = null;
        PassportPingback.click("iv_sent", getRpage());
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        authCode = "";
        for (EditText editText : smsView.editTexts) {
            authCode += editText.getText().toString();
        }
        handleSmsCodeFill(page_action_vcode);
    }

    @Override
    public void onClickRetry() {
        PassportPingback.click("iv_resent", getRpage());
        getVerifyCodeRetry();
    }

    /**
     * The parameter shadows the field, and the caller passes the field's value. Actions 1, 4 and 5
     * log in or register, 3 verifies the device, 6 and 7 use inspect verify or a device or phone
     * call, 13 and 14 use finger login, and every other value, 9 aside, runs verifySmsCode.
     */
    private void handleSmsCodeFill(int page_action_vcode) {
        switch (page_action_vcode) {
            case 1:
            case 4:
            case 5:
                loginOrRegisterBySms();
                break;
            case 3:
                verifyDeviceAndLogin();
                break;
            case 6:
                if (isInspectFlow) {
                    verifySmsCode();
                } else {
                    setPrimaryDevice();
                }
                break;
            case 7:
                if (isInspectFlow) {
                    verifySmsCode();
                } else {
                    changePhone();
                }
                break;
            case 9:
                // Action 9 follows the cached verifyPhone value: 1 and 5 set the primary device (5
                // marks login protect), 2 takes the current device offline, 3 deletes it, 4
                // verifies a multi-account login. Any other value, including 0 after those calls
                // reset it, goes to verifySmsCode and then to handleVerifyPhone.
                int verifyPhone = MdeviceCache.get().getVerifyPhone();
                if (verifyPhone == 1) {
                    setPrimaryDeviceFromDM(false);
                } else if (verifyPhone == 5) {
                    setPrimaryDeviceFromDM(true);
                } else if (verifyPhone == 2) {
                    offlineDevice();
                } else if (verifyPhone == 3) {
                    deleteDevice();
                } else if (verifyPhone == 4) {
                    verifyLogin();
                } else {
                    verifySmsCode();
                }
                break;
            case 13:
                FingerLoginHelper.guideSetLoginFinger(mActivity, authCode);
                break;
            case 14:
                String fingerCodeVal = RegisterManager.getInstance().getLoginFingerResult();
                FingerLoginHelper.confirmLoginByFinger(mActivity, fingerCodeVal, authCode);
                break;
            default:
                verifySmsCode();
                break;
        }
    }

    /**
     * onViewCreated has already loaded phoneNumber, so the bundle is read here only if it is still
     * empty. The formatted number needs areaCode and phoneNumber set, and message 1 is posted as
     * soon as the page opens.
     */
    private void initViews(Bundle bundle) {
        if (TextUtils.isEmpty(phoneNumber) && bundle != null) {
            phoneNumber = bundle.getString("phoneNumber");
            areaCode = bundle.getString("areaCode");
        }
        smsView.tv_sms_phone.setText(getFormatPhone());
        handler.sendEmptyMessage(1);
        smsView.mPasteCode = null;
    }

    private String getFormatPhone() {
        return FormatStringUtils.getFormatNumber(areaCode, phoneNumber);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
        outState.putString("areaCode", areaCode);
        outState.putString("areaName", areaName);
        outState.putBoolean("isBaseLine", isBaseLine);
        outState.putBoolean("isMdeviceChangePhone", isMdeviceChangePhone);
        outState.putInt("page_action_vcode", page_action_vcode);
        outState.putBoolean("KEY_INSPECT_FLAG", isInspectFlow);
        outState.putBoolean("from_second_inspect", isFromSeconInspect);
    }

    /**
     * Replaces this page with the logout page and marks the second-inspect path. The action (15,
     * 16 or 17 from handlePageAction) goes along as from_second_inspect_action.
     */
    private void openLogoutPage(int action) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_second_inspect", true);
        bundle.putInt("from_second_inspect_action", action);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), true, bundle);
    }

    /**
     * Shared failure handling for the handleVerifyPhone requests, which only supply onSuccess. On
     * failure it drops the loading bar and keyboard, posts message 2, and shows the dialog form of
     * the error; for network errors it first logs a timeout.
     */
    private abstract class VerificationRequsetCb implements RequestCallback {
        @Override
        public void onFailed(String code, String msg) {
            if (!isAdded()) return;
            mActivity.dismissLoadingBar();
            PassportHelper.hideSoftkeyboard(mActivity);
            PassportPingback.append(getRpage(), code);
            handler.sendEmptyMessage(2);
            onVcodeError(msg, code);
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) return;
            mActivity.dismissLoadingBar();
            PassportHelper.hideSoftkeyboard(mActivity);
            handler.sendEmptyMessage(2);
            PassportPingback.click("psprt_timeout", getRpage());
            onVcodeError(getString(R.string.psdk_tips_network_fail_and_try), null);
        }
    }

    /**
     * Branches on the cached VerifyPhoneResult. newUser 0 with toBind 1 force-binds. 0 and 0
     * verifies the account. 1 and 0 offers a choice dialog. 1 and 1 binds and logs in. Any other
     * pair matches no branch and sends nothing.
     */
    private void handleVerifyPhone() {
        VerifyPhoneResult verifyPhoneResult = LoginFlow.get().getVerifyPhoneResult();
        if (verifyPhoneResult.newUser == 0 && verifyPhoneResult.toBind == 1) {
            requestBindPhoneTask(true);
        } else if (verifyPhoneResult.newUser == 0 && verifyPhoneResult.toBind == 0) {
            RegisterManager.getInstance().verifyAccount(areaCode, phoneNumber, authCode, new VerificationRequsetCb() {
                @Override
                public void onSuccess() {
                    if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                    PassportHelper.hideSoftkeyboard(mActivity);
                    mActivity.dismissLoadingBar();
                    LoginFlow.get().setThirdpartyLogin(false);
                    ConfirmDialog.showKnow(mActivity, getString(R.string.psdk_verification_phone_comple_text1), new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The same three-way route as jumpUnderLoginOrFinish, but run from the
                            // dialog's dismiss, so the page stays until the user closes the
                            // dialog.
                            if (LoginFlow.get().isFromPassport() == 2) {
                                mActivity.openUIPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
                            } else if (LoginFlow.get().getLoginAction() == 0) {
                                mActivity.replaceUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                            } else {
                                mActivity.finish();
                            }
                        }
                    });
                }
            });
        } else if (verifyPhoneResult.newUser == 1 && verifyPhoneResult.toBind == 0) {
            showVerifyPhoneChoice();
        } else if (verifyPhoneResult.newUser == 1 && verifyPhoneResult.toBind == 1) {
            // Read before bindLogin runs, so onSuccess sees whether the user was logged in before
            // binding. If logged in, it toasts and finishes; if not, it goes to the set-password
            // page with the phone and code.
            final boolean cacheLoginState = Passport.isLogin();
            RegisterManager.getInstance().bindLogin(areaCode, phoneNumber, authCode, new VerificationRequsetCb() {
                @Override
                public void onSuccess() {
                    if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                    PassportHelper.hideSoftkeyboard(mActivity);
                    mActivity.dismissLoadingBar();

                    if (cacheLoginState) {
                        Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_bind_success);
                        mActivity.finish();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("areaCode", areaCode);
                        bundle.putString("phoneNumber", phoneNumber);
                        bundle.putString("authCode", authCode);
                        mActivity.replaceUIPage(PhoneAccountActivity.UiId.VERIFICATION_PHONE_SETPWD.ordinal(), true, bundle);
                    }
                }
            });
        }
    }

    /**
     * Dismisses the loading bar before showing the dialog, so each button shows its own loading
     * bar before its request. The first button binds with bindLogin, the second switches with
     * switchLogin, and the third registers with thirdpartyReg and then asks for confirmation.
     * Cancel finishes the activity.
     */
    private void showVerifyPhoneChoice() {
        mActivity.dismissLoadingBar();
        final String accountType = LoginFlow.get().getVerifyPhoneResult().accountType;
        final String bindedPhone = LoginFlow.get().getVerifyPhoneResult().name;

        // The dialog texts are built with String.format from the cached result's name and
        // accountType. A null name or type would show as "null" in the text.
        ConfirmDialog.showVerificationChoice(mActivity, String.format(getString(R.string.psdk_verification_phone_choice_text), bindedPhone),
                String.format(getString(R.string.psdk_verification_phone_choice_btn1), accountType, bindedPhone),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
                        RegisterManager.getInstance().bindLogin(areaCode, phoneNumber, authCode, new VerificationRequsetCb() {
                            @Override
                            public void onSuccess() {
                                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                                mActivity.dismissLoadingBar();
                                Passport.basecore().toast(mActivity, R.string.psdk_login_success);
                                mActivity.finish();
                            }
                        });
                    }
                }, String.format(getString(R.string.psdk_verification_phone_choice_btn2), bindedPhone),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
                        RegisterManager.getInstance().switchLogin(areaCode, phoneNumber, authCode, new VerificationRequsetCb() {
                            @Override
                            public void onSuccess() {
                                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                                mActivity.dismissLoadingBar();
                                Passport.basecore().toast(mActivity, R.string.psdk_login_success);
                                mActivity.finish();
                            }
                        });
                    }
                }, getString(R.string.psdk_verification_phone_choice_btn3),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
                        RegisterManager.getInstance().thirdpartyReg(areaCode, phoneNumber, authCode, new VerificationRequsetCb() {
                            @Override
                            public void onSuccess() {
                                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                                PassportHelper.hideSoftkeyboard(mActivity);
                                mActivity.dismissLoadingBar();
                                ConfirmDialog.show(mActivity, String.format(getString(R.string.psdk_verification_phone_choice_confirm), accountType),
                                        getString(R.string.psdk_btn_cancel),
                                        null,
                                        getString(R.string.psdk_btn_OK),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Clears the third-party flag before the completion
                                                // dialog, so LoginFlow no longer reports a
                                                // third-party login when the user moves on.
                                                LoginFlow.get().setThirdpartyLogin(false);
                                                ConfirmDialog.showKnow(mActivity, getString(R.string.psdk_verification_phone_comple_text1),
                                                        new DialogInterface.OnDismissListener() {
                                                            @Override
                                                            public void onDismiss(DialogInterface dialog) {
                                                                if (LoginFlow.get().isFromPassport() == 2) {
                                                                    mActivity.openUIPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
                                                                } else if (LoginFlow.get().getLoginAction() == 0) {
                                                                    mActivity.replaceUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
                                                                } else {
                                                                    mActivity.finish();
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                            }
                        });
                    }
                }, isIshowOrGame(), getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.finish();
                    }
                });
    }

    /**
     * True only for the plug codes "208" and "218". A null plug code gives false, because equals
     * is called on the literals.
     */
    private boolean isIshowOrGame() {
        String plugCode = LoginFlow.get().getFromPlug();
        if ("208".equals(plugCode) || "218".equals(plugCode)) {
            return true;
        }
        return false;
    }

    /**
     * Replaces this page with the set-password page. The phone, area code, code and base-line flag
     * go along, and the current action goes as page_action_setpwd.
     */
    private void jumpToSettingpwdUI() {
        PassportHelper.hideSoftkeyboard(mActivity);
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", areaCode);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putString("authCode", authCode);
        bundle.putInt("page_action_setpwd", page_action_vcode);
        bundle.putBoolean("isBaseLine", isBaseLine);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.SETTING_PWD.ordinal(), true, bundle);
    }

    /**
     * Starts the multi-field edit activity and finishes the host activity.
     */
    private void jumpToMultiEditInfo() {
        PassportHelper.hideSoftkeyboard(mActivity);
        startActivity(new Intent(mActivity, MultiEditInfoActivity.class));
        mActivity.finish();
    }

    /**
     * The click pingback is logged before the request. On success the last login way and login
     * type 0 are recorded before the isAdded check, so they are saved even if the page is gone.
     */
    private void verifyDeviceAndLogin() {
        PassportPingback.click("xsb_sryzm_wcbd", "xsb_sryzm");
        RegisterManager.getInstance().verifyDeviceAndLogin(areaCode, phoneNumber, authCode, new RequestCallback() {
            @Override
            public void onSuccess() {
                UserBehavior.setLastLoginWay("LoginByPhoneUI");
                PassportUtil.setLoginType(0);
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                jumpUnderLoginOrFinish();
                PassportPingback.show("xsb_dlcg");
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                PassportPingback.append(getRpage(), code);
                // Server failures use the toast form here, while network errors use the dialog
                // form.
                onVcodeErrorToast(msg, code);
            }

            @Override
            public void onNetworkError() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                PassportPingback.click("psprt_timeout", getRpage());
                onVcodeError(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * True only for action 9 when the cached verifyPhone is 1 to 5, which is the set of values
     * that handleSmsCodeFill handles directly rather than through verifySmsCode.
     */
    private boolean judgeVerifyPhone(int action) {
        if (action == 9) {
            switch (MdeviceCache.get().getVerifyPhone()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * One callback serves both endpoints. Inspect flow sends only the code to verifyCenterVerify;
     * otherwise the area code, code, phone and mapped request type go to RegisterManager. Success
     * does not dismiss the loading bar, so each handlePageAction branch dismisses it when it needs
     * to.
     */
    private void verifySmsCode() {
        final RequestCallback callback = new RequestCallback() {
            @Override
            public void onSuccess() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                handler.sendEmptyMessage(2);
                Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_vcode_success);
                handlePageAction(page_action_vcode);
            }

            @Override
            public void onFailed(String code, String msg) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportPingback.append(getRpage(), code);
                handler.sendEmptyMessage(2);
                onVcodeError(msg, code);
            }

            @Override
            public void onNetworkError() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportPingback.click("psprt_timeout", getRpage());
                handler.sendEmptyMessage(2);
                onVcodeErrorToast(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        };
        if (isInspectFlow) {
            PassportApi.verifyCenterVerify(authCode, callback);
        } else {
            RegisterManager.getInstance().verifySmsCode(areaCode, authCode, phoneNumber, getRequestType(), callback);
        }
    }

    /**
     * Fall-through carries the non-inspect cases. Action 6 falls into the 2/7 block; there
     * isInspectFlow is false, so it reaches default and binds the phone. For example, action 2
     * outside the inspect flow runs requestBindPhoneTask(false), and so does any value not listed.
     * default sits before case 8 but ends in break, so 8 and later cases do not fall into it.
     */
    private void handlePageAction(int action) {
        switch (action) {
            case 6:
                if (isInspectFlow) {
                    InspectBizUtils.setOrChangeMainDevice(mActivity, page_action_vcode, phoneNumber, areaCode,
                            PassportUtil.getUserEmail(), false, getRpage());
                    break;
                }
                // not in the inspect flow: falls through
            case 2:
            case 7:
                if (isInspectFlow) {
                    // Inside the inspect flow, the second-inspect path binds or changes the number
                    // directly through InspectBizUtils. Otherwise action 7 opens the change page
                    // and 2 the bind page.
                    if (isFromSeconInspect) {
                        InspectBizUtils.tryToBindOrChangePhoneNum(mActivity, phoneNumber, areaCode, page_action_vcode, false, getRpage());
                    } else {
                        mActivity.dismissLoadingBar();
                        if (page_action_vcode == 7) {
                            jumpToChangePhoneNumPage();
                        } else if (page_action_vcode == 2) {
                            jumpToBindPhoneNumPage();
                        }
                    }
                    break;
                }
                // not in the inspect flow: falls through to binding the phone
            default:
                requestBindPhoneTask(false);
                break;
            case 8:
            case 11:
                mActivity.dismissLoadingBar();
                // The inspect flow passes its flag, action and number to the modify-password page.
                // Otherwise the page opens with no bundle after the to-pwd-apply flag in LoginFlow
                // is cleared.
                if (isInspectFlow) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("KEY_INSPECT_FLAG", true);
                    bundle.putInt("page_action_vcode", page_action_vcode);
                    bundle.putString("phoneNumber", phoneNumber);
                    bundle.putString("areaCode", areaCode);
                    mActivity.replaceUIPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), true, bundle);
                } else {
                    LoginFlow.get().setToPwdApply(false);
                    mActivity.replaceUIPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), true, null);
                }
                break;
            case 9:
                handleVerifyPhone();
                break;
            // Opens the change-phone page, carrying the inspect flag and isMdeviceChangePhone set
            // to false.
            case 12:
                mActivity.dismissLoadingBar();
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_INSPECT_FLAG", isInspectFlow);
                bundle.putBoolean("isMdeviceChangePhone", false);
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
                break;
            case 15:
            case 16:
            case 17:
                mActivity.dismissLoadingBar();
                PassportHelper.hideSoftkeyboard(mActivity);
                openLogoutPage(action);
                break;
        }
    }

    /**
     * Replaces this page with the change-phone page marked as inspect with action 7.
     * jumpToBindPhoneNumPage uses openUIPage with action 2 instead.
     */
    private void jumpToChangePhoneNumPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
    }

    private void jumpToBindPhoneNumPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        mActivity.openUIPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    /**
     * On success it resets the cached verifyPhone to 0, so a later action-9 fill goes to
     * verifySmsCode. It then opens the trust-device page for login protect, or the account-protect
     * page otherwise, both told to refresh their data.
     */
    private void setPrimaryDeviceFromDM(final boolean isLoginProtect) {
        MdeviceApi.setMdevice(authCode, areaCode, phoneNumber, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportHelper.hideSoftkeyboard(mActivity);
                MdeviceCache.get().setVerifyPhone(0);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNeedRefreshData", true);
                if (isLoginProtect) {
                    mActivity.replaceUIPage(PhoneAccountActivity.UiId.TRUST_DEVICE.ordinal(), true, bundle);
                } else {
                    mActivity.replaceUIPage(PhoneAccountActivity.UiId.ACCOUNT_PROTECT.ordinal(), true, bundle);
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                // A String error is a server message and shown as a toast. Any other object,
                // including null, is treated as a network failure and shown in the dialog form.
                if (obj instanceof String) {
                    onVcodeErrorToast((String) obj, null);
                } else {
                    PassportPingback.click("psprt_timeout", getRpage());
                    onVcodeError(getString(R.string.psdk_tips_network_fail_and_try), null);
                }
            }
        });
    }

    /**
     * Same request as setPrimaryDeviceFromDM, but success leads to the primary-device result
     * dialog and leaves verifyPhone in the cache unchanged.
     */
    private void setPrimaryDevice() {
        MdeviceApi.setMdevice(authCode, areaCode, phoneNumber, new ICallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                jumpToMainDevicePage();
            }

            @Override
            public void onFailed(Object error) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                if (error != null && error instanceof String) {
                    onVcodeErrorToast((String) error, null);
                } else {
                    PassportPingback.click("psprt_timeout", getRpage());
                    onVcodeError(getString(R.string.psdk_tips_network_fail_and_try), null);
                }
            }
        });
    }

    /**
     * A set-mdevice type of "1" selects the edit texts and page_action_primary 11; any other value
     * selects the default texts and 14. The type is read again when the dialog closes, so the
     * value cached at dismiss time sets the page action.
     */
    private void jumpToMainDevicePage() {
        String title;
        String message;
        if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
            title = getString(R.string.psdk_account_primarydevice_setsuccuss_edit);
            message = getString(R.string.psdk_account_primarydevice_setsuccusstext_edit);
        } else {
            title = getString(R.string.psdk_account_primarydevice_setsuccuss);
            message = getString(R.string.psdk_account_primarydevice_setsuccusstext);
        }
        ConfirmDialog.showWithTitle(mActivity, title, message, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("phoneNumber", phoneNumber);
                if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
                    bundle.putInt("page_action_primary", 11);
                } else {
                    bundle.putInt("page_action_primary", 14);
                }
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.PRIMARYDEVICE.ordinal(), true, bundle);
            }
        });
    }

    /**
     * Success toasts and opens UNDERLOGIN with the number and page_action_vcode 1 or 2 from
     * isMdeviceChangePhone. A slide verification request opens the slide page with
     * REQUEST_CODE_REPLACE_PHONE_NUM, and onActivityResult then goes on in checkCaptcha.
     */
    private void changePhone() {
        RegisterManager.getInstance().replacePhone(isMdeviceChangePhone, authCode, areaCode, phoneNumber, new SlideRequestCallback() {
            @Override
            public void onSuccess() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, getString(R.string.psdk_account_changephone_setsuccuss));

                Bundle bundle = new Bundle();
                bundle.putString("areaCode", areaCode);
                bundle.putString("phoneNumber", phoneNumber);
                if (isMdeviceChangePhone) {
                    bundle.putInt("page_action_vcode", 1);
                } else {
                    bundle.putInt("page_action_vcode", 2);
                }
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, bundle);
            }

            @Override
            public void onFailed(final String code, String errorInfo) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                PassportPingback.append(getRpage(), code);
                // Code P00159 shows the message, then opens the H5 change-phone flow and finishes
                // the activity on dismiss. P00183 gets the remote-switch dialog. All other codes
                // use the toast form and keep the user here.
                if ("P00159".equals(code)) {
                    ConfirmDialog.show(mActivity, errorInfo, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PassportPingback.click("psprt_P00159_1/1", getRpage());
                            PassportHelper.toH5ChangePhone(mActivity);
                            mActivity.finish();
                        }
                    });
                    return;
                }
                if ("P00183".equals(code)) {
                    ConfirmDialog.showWhenRemoteSwiterOff(mActivity, errorInfo, null);
                    return;
                }
                onVcodeErrorToast(errorInfo, code);
            }

            @Override
            public void onNetworkError() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportPingback.click("psprt_timeout", getRpage());
                handler.sendEmptyMessage(2);
                onVcodeError(getString(R.string.psdk_tips_network_fail_and_try), null);
            }

            @Override
            public void onSlideVerification() {
                mActivity.dismissLoadingBar();
                PassportPingback.click("psprt_P00913", getRpage());
                PassportHelper.toSlideVerification(mActivity, mActivity.getCurrentUIPage(), REQUEST_CODE_REPLACE_PHONE_NUM);
            }
        });
    }

    /**
     * Retries the replacement with the slide token, which is null if the result carried no data.
     * Every outcome opens UNDERLOGIN; only the toast text differs.
     */
    private void checkCaptcha(String token) {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        RegisterManager.getInstance().replacePhoneByCaptcha(areaCode, phoneNumber, token, new RequestCallback() {
            @Override
            public void onSuccess() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                mActivity.openUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
                Passport.basecore().toast(mActivity, R.string.psdk_account_changephone_setsuccuss);
            }

            @Override
            public void onFailed(String code, String errorInfo) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportPingback.append(getRpage(), code);
                mActivity.openUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
                Passport.basecore().toast(mActivity, errorInfo);
            }

            @Override
            public void onNetworkError() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportPingback.click("psprt_timeout", getRpage());
                mActivity.openUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
                Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * Two steps: this call returns an auth cookie, and smsLoginByAuth exchanges it for a login.
     * onSuccess runs the second step without an isAdded check. The "ar_alreadyreg" pingback fires
     * only for action 1 when the user was not new.
     */
    private void loginOrRegisterBySms() {
        Passport.loginOrRegisterBySms(getRequestType(), areaCode, phoneNumber, authCode,
                new LoginOrRegisterCallback() {
                    @Override
                    public void onSuccess(String authCookie, boolean isNewUser) {
                        if (PhoneVerifySmsCodeUI.this.page_action_vcode == 1 && !isNewUser) {
                            PassportPingback.show("ar_alreadyreg");
                        }
                        smsLoginByAuth(authCookie, isNewUser);
                    }

                    @Override
                    public void onFailed(String errorInfo) {
                        if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                        mActivity.dismissLoadingBar();
                        handler.sendEmptyMessage(2);
                        // A message starting with P00182 shows the text after the first "#", e.g.
                        // "P00182#text" shows "text". With no "#", indexOf gives -1 and
                        // substring(0) keeps the whole string.
                        if (!TextUtils.isEmpty(errorInfo) && errorInfo.startsWith("P00182")) {
                            int index = errorInfo.indexOf("#");
                            ConfirmDialog.showWhenRemoteSwiterOff(mActivity, errorInfo.substring(index + 1), null);
                        } else {
                            onVcodeErrorToast(errorInfo, null);
                        }
                    }

                    @Override
                    public void onLoginProtect(String tips) {
                        if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                        mActivity.dismissLoadingBar();
                        handler.sendEmptyMessage(2);
                        ConfirmDialog.showLoginProtectTipsDialog(mActivity, tips, getRpage());
                    }

                    @Override
                    public void onNetworkError() {
                        if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                        mActivity.dismissLoadingBar();
                        handler.sendEmptyMessage(2);
                        PassportPingback.click("psprt_timeout", getRpage());
                        onVcodeError(getString(R.string.psdk_tips_network_fail_and_try), null);
                    }
                });
    }

    /**
     * isRegisterSucc is the isNewUser flag from loginOrRegisterBySms. The last login way is
     * recorded before the isAdded check: for actions 4 and 5 together with a pingback, and for
     * action 1 alone.
     */
    private void smsLoginByAuth(String authCookie, final boolean isRegisterSucc) {
        Passport.loginByAuth(areaCode, phoneNumber, authCookie, new RequestCallback() {
            @Override
            public void onFailed(String code, String errorInfo) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                PassportPingback.append(getRpage(), code);
                onVcodeError(errorInfo, code);
            }

            @Override
            public void onSuccess() {
                if (page_action_vcode == 4 || page_action_vcode == 5) {
                    UserBehavior.setLastLoginWay("LoginBySMSUI");
                    PassportPingback.show("mbasmslgnok");
                }
                if (page_action_vcode == 1) {
                    UserBehavior.setLastLoginWay("LoginBySMSUI");
                }

                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                // Existing users on actions 1 and 4 get a login toast, while action 5 logs in
                // silently.
                if (!isRegisterSucc && (page_action_vcode == 1 || page_action_vcode == 4)) {
                    Passport.basecore().toast(mActivity, getString(R.string.psdk_login_success));
                }
                // A new user on action 1 goes to multi-field edit info when both conditions hold,
                // and otherwise gets a register toast and the activity finishes. Every other case
                // moves on through isSatisfyMultiAccount.
                if (page_action_vcode == 1 && isRegisterSucc) {
                    PassportPingback.show("set_pwd");
                    if (EditInfoUtils.isGotoMultiEditInfo() && Passport.client().sdkLogin().isImproveInfoAferRegister()) {
                        jumpToMultiEditInfo();
                    } else {
                        PassportHelper.hideSoftkeyboard(mActivity);
                        Passport.basecore().toast(mActivity, getString(R.string.psdk_phone_my_account_reg_success));
                        mActivity.finish();
                    }
                } else {
                    PassportHelper.hideSoftkeyboard(mActivity);
                    isSatisfyMultiAccount();
                }
            }

            @Override
            public void onNetworkError() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                PassportPingback.click("psprt_timeout", getRpage());
                onVcodeError(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Overrides the base-class endLogin to show the finger-login guide dialog on the host
     * activity.
     */
    @Override
    protected void endLogin() {
        FingerLoginHelper.showFingerGuideDialog(mActivity);
    }

    /**
     * isForceRegister is true only on the handleVerifyPhone path where newUser is 0 and toBind is
     * 1; handlePageAction passes false. On success it toasts and routes through
     * jumpUnderLoginOrFinish. P00183 gets the remote-switch dialog and other failures the dialog
     * form.
     */
    private void requestBindPhoneTask(boolean isForceRegister) {
        RegisterManager.getInstance().bindPhone(isForceRegister, areaCode, phoneNumber, authCode, "", new RequestCallback() {
            @Override
            public void onSuccess() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportHelper.hideSoftkeyboard(mActivity);
                Passport.basecore().toast(mActivity, R.string.psdk_phone_my_account_bind_success);
                jumpUnderLoginOrFinish();
            }

            @Override
            public void onFailed(String code, String errorInfo) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportPingback.append(getRpage(), code);
                PassportHelper.hideSoftkeyboard(mActivity);
                handler.sendEmptyMessage(2);
                if ("P00183".equals(code)) {
                    ConfirmDialog.showWhenRemoteSwiterOff(mActivity, errorInfo, null);
                } else {
                    onVcodeError(errorInfo, code);
                }
            }

            @Override
            public void onNetworkError() {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                PassportHelper.hideSoftkeyboard(mActivity);
                handler.sendEmptyMessage(2);
                PassportPingback.click("psprt_timeout", getRpage());
                onVcodeError(getString(R.string.psdk_tips_network_fail_and_try), null);
            }
        });
    }

    /**
     * Hides the keyboard, then routes by LoginFlow. isFromPassport 2 opens edit personal info,
     * login action 0 replaces this page with UNDERLOGIN, and any other state finishes the
     * activity.
     */
    private void jumpUnderLoginOrFinish() {
        PassportHelper.hideSoftkeyboard(mActivity);
        if (LoginFlow.get().isFromPassport() == 2) {
            mActivity.openUIPage(PhoneAccountActivity.UiId.EDIT_PERSONAL_INFO.ordinal());
        } else if (LoginFlow.get().getLoginAction() == 0) {
            mActivity.replaceUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal(), true, null);
        } else {
            mActivity.finish();
        }
    }

    /**
     * If an image-code dialog was ever created, it is shown again and no request is sent; the
     * resend then happens in onVcodeGet. Otherwise it shows the loading bar, posts message 1, and
     * calls the inspect endpoint with RegisterManager's two inspect tokens, or the normal endpoint
     * with the mapped request type.
     */
    private void getVerifyCodeRetry() {
        if (vcodeEnterDialog != null) {
            vcodeEnterDialog.show(mActivity.getSupportFragmentManager(), PAGE_TAG);
        } else {
            mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
            handler.sendEmptyMessage(1);
            if (isInspectFlow) {
                PassportApi.verifyCenterSendSmsV2(phoneNumber, RegisterManager.getInstance().getInspectToken1(), RegisterManager.getInstance().getInspectHelpToken(), areaCode, sendSmsCallback);
            } else {
                RegisterManager.getInstance().getSmsCode(getRequestType(), phoneNumber, areaCode, needVcodeCallback);
            }
        }
    }

    /**
     * Receives the results of inspect-flow resends. Each outcome first checks isAdded, closes any
     * image-code dialog and drops the loading bar.
     */
    private final InspectSendSmsCallback sendSmsCallback = new InspectSendSmsCallback() {
        @Override
        public void onVerifyUpSMS() {
            if (!isAdded()) return;
            if (vcodeEnterDialog != null) vcodeEnterDialog.dismiss();
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_P00174", getRpage());
            ConfirmDialog.show(mActivity, getString(R.string.psdk_sms_over_limit_tips), "退出",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.click("psprt_P00174_1/2", getRpage());
                            if (isInspectFlow) {
                                mActivity.finish();
                            }
                        }
                    }, getString(R.string.psdk_sms_btn_use_up), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putString("phoneNumber", phoneNumber);
                            bundle.putString("areaCode", areaCode);
                            bundle.putString("areaName", areaName);
                            bundle.putInt("page_action_vcode", page_action_vcode);
                            bundle.putBoolean("KEY_INSPECT_FLAG", isInspectFlow);
                            LoginFlow.get().setThirdpartyLogin(false);
                            mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), bundle);
                            PassportPingback.click("psprt_P00174_2/2", getRpage());
                        }
                    });
        }

        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            if (vcodeEnterDialog != null) vcodeEnterDialog.dismiss();
            mActivity.dismissLoadingBar();
            Passport.basecore().toast(mActivity, R.string.psdk_phone_email_register_vcodesuccess);
            smsView.currentInput = 0;
            for (TextView view : smsView.editTexts) {
                view.setText(null);
            }
            PassportHelper.showSoftKeyboard(smsView.getFocus(), mActivity);
        }

        @Override
        public void onFailed(String code, String errorInfo) {
            if (!isAdded()) return;
            if (vcodeEnterDialog != null) vcodeEnterDialog.dismiss();
            mActivity.dismissLoadingBar();
            PassportPingback.append(getRpage(), code);
            handler.sendEmptyMessage(2);
            ConfirmDialog.show(mActivity, errorInfo, code, getRpage());
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) return;
            if (vcodeEnterDialog != null) vcodeEnterDialog.dismiss();
            mActivity.dismissLoadingBar();
            handler.sendEmptyMessage(2);
            PassportPingback.click("psprt_timeout", getRpage());
            Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    /**
     * Handles the non-inspect resend results from getVerifyCodeRetry, from onVcodeGet and from the
     * slide-token resend in onActivityResult. So an image code or slide step always comes back to
     * these handlers.
     */
    private GetSmsCodeCallback needVcodeCallback = new GetSmsCodeCallback() {
        @Override
        public void onNeedVcode(String vltoken) {
            if (!isAdded()) return;
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_P00107", getRpage());
            // The first time, or once the dialog has closed, this creates and shows one. A call
            // while it is open means the image code was wrong, and the token goes to it.
            if (vcodeEnterDialog != null && vcodeEnterDialog.isAdded()) {
                vcodeEnterDialog.onVcodeError(vltoken);
            } else {
                vcodeEnterDialog = VcodeEnterDialog.newInstance(PAGE_TAG, getRpage());
                vcodeEnterDialog.show(mActivity.getSupportFragmentManager(), PAGE_TAG);
            }
        }

        @Override
        public void onVerifyUpSMS() {
            if (!isAdded()) return;
            if (vcodeEnterDialog != null) vcodeEnterDialog.dismiss();
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_P00174", getRpage());
            // Inspect flow or actions 2 to 5 get the upstream-SMS dialog, whose cancel text and
            // cancel behaviour depend on isInspectFlow. Other actions only see the over-limit
            // toast.
            if (isInspectFlow || canVerifyUpSMS()) {
                String cancelText = isInspectFlow ? "退出" : getString(R.string.psdk_btn_cancel);
                ConfirmDialog.show(mActivity, getString(R.string.psdk_sms_over_limit_tips), cancelText,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PassportPingback.click("psprt_P00174_1/2", getRpage());
                                if (isInspectFlow) {
                                    mActivity.finish();
                                }
                            }
                        }, getString(R.string.psdk_sms_btn_use_up), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle bundle = new Bundle();
                                bundle.putString("phoneNumber", phoneNumber);
                                bundle.putString("areaCode", areaCode);
                                bundle.putString("areaName", areaName);
                                bundle.putInt("page_action_vcode", page_action_vcode);
                                LoginFlow.get().setThirdpartyLogin(false);
                                mActivity.openUIPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), bundle);
                                PassportPingback.click("psprt_P00174_2/2", getRpage());
                            }
                        });
                // The shown pingback depends on the action: "ver_smstop" for 9 and "sxdx_dxsx" for
                // the rest.
                if (page_action_vcode == 9) {
                    PassportPingback.show("ver_smstop");
                } else {
                    PassportPingback.show("sxdx_dxsx");
                }
            } else {
                Passport.basecore().toast(mActivity, R.string.psdk_sms_over_limit_tips);
            }
        }

        @Override
        public void onSuccess() {
            if (!isAdded()) return;
            if (vcodeEnterDialog != null) vcodeEnterDialog.dismiss();
            mActivity.dismissLoadingBar();
            Passport.basecore().toast(mActivity, R.string.psdk_phone_email_register_vcodesuccess);
            smsView.currentInput = 0;
            for (TextView view : smsView.editTexts) {
                view.setText(null);
            }
            PassportHelper.showSoftKeyboard(smsView.getFocus(), mActivity);
        }

        @Override
        public void onSlideVerification() {
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_P00107", getRpage());
            PassportHelper.toSlideVerification(mActivity, mActivity.getCurrentUIPage(), REQUEST_CODE_TO_SLIDE_VERIFICTION);
        }

        @Override
        public void onFailed(String code, String errorInfo) {
            if (!isAdded()) return;
            if (vcodeEnterDialog != null) vcodeEnterDialog.dismiss();
            mActivity.dismissLoadingBar();
            PassportPingback.append(getRpage(), code);
            handler.sendEmptyMessage(2);
            // Only action 9 handles P00421 and P00422 with its own OK dialog and pingbacks. Every
            // other code, and every failure on other actions, uses ConfirmDialog's code-keyed
            // form.
            if (page_action_vcode == 9) {
                if ("P00421".equals(code)) {
                    ConfirmDialog.show(mActivity, errorInfo, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.click("psprt_P00421_1/1", getRpage());
                        }
                    });
                    PassportPingback.show("ver_versmstop");
                } else if ("P00422".equals(code)) {
                    ConfirmDialog.show(mActivity, errorInfo, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.click("psprt_P00422_1/1", getRpage());
                        }
                    });
                    PassportPingback.show("ver_vercounttop");
                } else {
                    ConfirmDialog.show(mActivity, errorInfo, code, getRpage());
                }
            } else {
                ConfirmDialog.show(mActivity, errorInfo, code, getRpage());
            }
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) return;
            if (vcodeEnterDialog != null) vcodeEnterDialog.dismiss();
            mActivity.dismissLoadingBar();
            handler.sendEmptyMessage(2);
            PassportPingback.click("psprt_timeout", getRpage());
            Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    @Override
    public void onVcodeGet(String vcode) {
        mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        handler.sendEmptyMessage(1);
        RegisterManager.getInstance().getSmsCodeWithVcode(getRequestType(), phoneNumber, areaCode, vcode, null, needVcodeCallback);
    }

    private int getRequestType() {
        // Maps the action to the server request type through RequestTypeMapper. The same mapping
        // is used for sends, resends, verify calls and device calls.
        return RequestTypeMapper.getRequestType(page_action_vcode);
    }

    @Override
    protected String getRpage() {
        if (page_action_vcode == 5) {
            return "resl_input_verification";
        } else if (page_action_vcode == 4) {
            return "sl_input_verification";
        } else if (page_action_vcode == 1) {
            return "input_verification";
        } else if (page_action_vcode == 3) {
            return "xsb_sryzm";
        } else if (page_action_vcode == 9) {
            if (LoginFlow.get().isThirdpartyLogin()) {
                return "ol_verification_sms";
            } else if (LoginFlow.get().isPwdLogin()) {
                return "al_verification_sms";
            } else {
                return "input_verification_phone";
            }
        } else if (page_action_vcode == 8) {
            return "al_findpwd_input_verification";
        }
        return "bn_input_verification";
    }

    /**
     * On success it removes the current device from the cached online list and tells the
     * account-protect page not to refresh. If the cache holds no list, it asks that page to
     * refresh instead. The request sends "1" and the mapped request type as strings.
     */
    private void offlineDevice() {
        MdeviceApi.offlineDevice(new RequestCallback() {
            @Override
            public void onSuccess() {
                mActivity.dismissLoadingBar();
                PassportHelper.hideSoftkeyboard(mActivity);
                Passport.basecore().toast(mActivity, R.string.psdk_offline_device_success);
                MdeviceCache.get().setVerifyPhone(0);
                Bundle bundle = new Bundle();
                OnlineDeviceInfo deviceinfo = MdeviceCache.get().getOnlineDeviceInfo();
                if (deviceinfo != null) {
                    deviceinfo.device_list.remove(MdeviceCache.get().getCurrentDevice());
                    bundle.putBoolean("isNeedRefreshData", false);
                } else {
                    bundle.putBoolean("isNeedRefreshData", true);
                }
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.ACCOUNT_PROTECT.ordinal(), true, bundle);
            }

            @Override
            public void onFailed(String code, String reason) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                onVcodeErrorToast(reason, code);
            }

            @Override
            public void onNetworkError() {
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
            }
        }, MdeviceCache.get().getCurrentDevice(), phoneNumber, authCode, "1", String.valueOf(RequestTypeMapper.getRequestType(page_action_vcode)));
    }

    /**
     * Same pattern as offlineDevice, but against the cached trust-device list, and it returns to
     * the trust-device page.
     */
    private void deleteDevice() {
        MdeviceApi.deleteDevice(new RequestCallback() {
            @Override
            public void onSuccess() {
                mActivity.dismissLoadingBar();
                PassportHelper.hideSoftkeyboard(mActivity);
                Passport.basecore().toast(mActivity, R.string.psdk_delete_device_success);
                MdeviceCache.get().setVerifyPhone(0);
                Bundle bundle = new Bundle();
                OnlineDeviceInfo deviceinfo = MdeviceCache.get().getTrustDevices();
                if (deviceinfo != null) {
                    deviceinfo.device_list.remove(MdeviceCache.get().getCurrentDevice());
                    bundle.putBoolean("isNeedRefreshData", false);
                } else {
                    bundle.putBoolean("isNeedRefreshData", true);
                }
                mActivity.replaceUIPage(PhoneAccountActivity.UiId.TRUST_DEVICE.ordinal(), true, bundle);
            }

            @Override
            public void onFailed(String code, String reason) {
                if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                mActivity.dismissLoadingBar();
                handler.sendEmptyMessage(2);
                onVcodeErrorToast(reason, code);
            }

            @Override
            public void onNetworkError() {
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
            }
        }, MdeviceCache.get().getCurrentDevice(), phoneNumber, authCode, "1",
                String.valueOf(RequestTypeMapper.getRequestType(page_action_vcode)));
    }

    /**
     * Two steps: verifyLogin trades the multi-account token and SMS code for a token, passed here
     * as a String, and loginbyAuth logs in with it. verifyPhone is reset to 0 as soon as the first
     * step succeeds, before the second step runs.
     */
    private void verifyLogin() {
        final MultiAccountPresenter presenter = new MultiAccountPresenter();
        presenter.verifyLogin(LoginFlow.get().getMultiAccount().token, authCode, areaCode, phoneNumber, new ICallback() {
            @Override
            public void onSuccess(Object data) {
                MdeviceCache.get().setVerifyPhone(0);
                String token = (String) data;
                presenter.loginbyAuth(token, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.dismissLoadingBar();
                        MultiAccountResult.MultiAccount multiAccount = LoginFlow.get().getMultiAccount();
                        // Falls back to an empty name when LoginFlow holds no multi-account, so
                        // the toast still formats.
                        String name = multiAccount != null ? multiAccount.name : "";
                        String msg = String.format(getString(R.string.psdk_use_account_login), name);
                        Passport.basecore().toast(mActivity, msg);
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed(String code, String reason) {
                        mActivity.dismissLoadingBar();
                        handler.sendEmptyMessage(2);
                        onVcodeError(reason, code);
                    }

                    @Override
                    public void onNetworkError() {
                        mActivity.dismissLoadingBar();
                        Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
            }

            @Override
            public void onFailed(Object error) {
                // A non-null error is taken as a server message and shown as a toast. Null is
                // treated as a network failure.
                if (error != null) {
                    if (!PhoneVerifySmsCodeUI.this.isAdded()) return;
                    mActivity.dismissLoadingBar();
                    handler.sendEmptyMessage(2);
                    onVcodeErrorToast((String) error, null);
                } else {
                    mActivity.dismissLoadingBar();
                    Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                }
            }
        });
    }

    /**
     * True only for actions 2, 3, 4 and 5. It gates the upstream-SMS dialog in onNotGetSmsCode and
     * needVcodeCallback.
     */
    private boolean canVerifyUpSMS() {
        return page_action_vcode == 4 || page_action_vcode == 5
                || page_action_vcode == 3 || page_action_vcode == 2;
    }

    /**
     * Reads state only when the activity's transform data is a Bundle. Otherwise the fields keep
     * their defaults: phoneNumber null, areaCode "", action 0.
     */
    private void getTransformData() {
        Object obj = mActivity.getTransformData();
        if (obj != null && obj instanceof Bundle) {
            Bundle bundle = (Bundle) obj;
            phoneNumber = bundle.getString("phoneNumber", "");
            areaCode = bundle.getString("areaCode", "");
            areaName = bundle.getString("areaName");
            isInspectFlow = bundle.getBoolean("KEY_INSPECT_FLAG", false);
            isBaseLine = bundle.getBoolean("isBaseLine", false);
            isMdeviceChangePhone = bundle.getBoolean("isMdeviceChangePhone", false);
            page_action_vcode = bundle.getInt("page_action_vcode");
            isFromSeconInspect = bundle.getBoolean("from_second_inspect");
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.psdk_verify_code;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        includeView = view;
        if (savedInstanceState == null) {
            getTransformData();
        } else {
            phoneNumber = savedInstanceState.getString("phoneNumber");
            areaCode = savedInstanceState.getString("areaCode");
            areaName = savedInstanceState.getString("areaName");
            isBaseLine = savedInstanceState.getBoolean("isBaseLine");
            isMdeviceChangePhone = savedInstanceState.getBoolean("isMdeviceChangePhone");
            page_action_vcode = savedInstanceState.getInt("page_action_vcode");
            isInspectFlow = savedInstanceState.getBoolean("KEY_INSPECT_FLAG");
            isFromSeconInspect = savedInstanceState.getBoolean("from_second_inspect");
        }
        findViews();
        initViews(savedInstanceState);
        setSoftInputMode();
        onUICreated();
    }

    private void setSoftInputMode() {
        // Posted on the focus view with a 100 ms delay, so the keyboard request runs after
        // onViewCreated has returned.
        smsView.getFocus().postDelayed(new Runnable() {
            @Override
            public void run() {
                PassportHelper.showSoftKeyboard(smsView.getFocus(), mActivity);
            }
        }, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) PassportPingback.click("psprt_back", getRpage());
        if (keyCode == KeyEvent.KEYCODE_BACK && !isBackTipShowed) {
            // A back press while the fragment is detached is consumed with no dialog.
            if (!isAdded()) {
                return true;
            }
            ConfirmDialog.show(mActivity, mActivity.getString(R.string.psdk_get_verify_code_back_tip),
                    getString(R.string.psdk_no_wait),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.click("psprt_cncl", getRpage());
                            isBackTipShowed = true;
                            try {
                                mActivity.sendBackKey();
                            } catch (Exception e) {
                                PassportLog.d(PAGE_TAG, "sendBackKey:%s", e.getMessage());
                            }
                        }
                    },
                    getString(R.string.psdk_wait_again),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.click("psprt_ok", getRpage());
                        }
                    });
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_REPLACE_PHONE_NUM && resultCode == Activity.RESULT_OK) {
            String token = data != null ? data.getStringExtra("token") : null;
            checkCaptcha(token);
        } else if (requestCode == REQUEST_CODE_REPLACE_PHONE_NUM) {
            mActivity.openUIPage(PhoneAccountActivity.UiId.UNDERLOGIN.ordinal());
            Passport.basecore().toast(mActivity, R.string.psdk_account_changephone_setfail);
        } else if (requestCode == REQUEST_CODE_TO_SLIDE_VERIFICTION && resultCode == Activity.RESULT_OK) {
            mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
            handler.sendEmptyMessage(1);
            String token = data != null ? data.getStringExtra("token") : null;
            RegisterManager.getInstance().getSmsCodeWithSlideToken(getRequestType(), phoneNumber, areaCode, token, needVcodeCallback);
        }
    }

    @Override
    public void onPasteSms(String smsCode) {
        smsView.onPasteSms(smsCode);
    }

    @Override
    protected String getPageTag() {
        return PAGE_TAG;
    }
}
