/*
 * Runs a server-side environment check before an account action (password change, setting the main
 * device, binding or changing a phone), shows a spinning progress view, and then either routes to
 * the action page, asks for SMS, up-SMS, email or slide verification, or shows a blocked panel.
 * loadData starts a 3-second timer and the check chain (checkEnvironment, then verifyCenterInit
 * when a token comes back). The shared counter loadDataFlag makes onLoadData run only when the
 * second of those two finishes. Tokens from the chain are kept in the RegisterManager singleton
 * and read later by the send-SMS, send-email and slide steps. When the page becomes visible again
 * with a UI_ACTION of 200–204, onHiddenChanged switches to the second-verification path, which
 * reads the secondary result held by LoginFlow.
 */
package org.velreren.android.video.ui.account.inspection;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.inspection.InspectSendSmsCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;

/*
 * 安全认证页面
 */
public class PhoneSafetyInspectionUI extends AccountBaseUIPage {
    public static final String TAG = "PhoneSafetyInspectionUI";
    /**
     * Page-action value that makes onViewCreated skip the network check and go straight to the
     * blocked panel. Only startForbidden sets it.
     */
    private static final int PAGE_ACTION_FORBIDDEN = -300;
    private RelativeLayout rl_inspecting;
    private RelativeLayout rl_no_network;
    private RelativeLayout rl_inspect;
    /**
     * These three views are bound lazily by initViewOnLoadData, so they stay null until then.
     * Methods that can run earlier test iv_inspect for null before touching them.
     */
    private TextView tv_inspect_btn1;
    private ImageView iv_inspecting_outer;
    private ImageView iv_inspect;
    private TextView tv_inspect;
    /**
     * Holds the last environment result whose code was A00000. If it is null or not A00000,
     * onFristInspectVerify falls back to onFirstInspectDefault.
     */
    private CheckEnvResult checkEnvResult;
    /**
     * The account action this check guards. The values 2, 6, 7, 8 and 11 are routed by the
     * switches below, -300 means blocked, and 0 makes the page close itself in onViewCreated.
     */
    private int mPageAction;
    private String mPhoneNum;
    private String mPhoneAreaCode;
    private String mUserEmail;
    private static final String MODPSD_NOVERIFY = "modpsd_noverify";
    /**
     * Counts completions of the two loading paths, the 3-second timer and the network chain. It is
     * reset to 0 in loadDataOrNetError, and canLoadData fires only on the increment that reaches
     * 2.
     */
    private AtomicInteger loadDataFlag = new AtomicInteger();
    /**
     * Read from UI_ACTION in the transform data. The values 200–204 select the second-verification
     * target in onLevel1SecondVerify; any other value leaves onHiddenChanged doing nothing.
     */
    private int mSecondInspectAction;
    /**
     * Set to true by handleSecondVerify and never cleared here. It is forwarded as
     * from_second_inspect to the verify pages, and after a slide result it suppresses the loading
     * bar.
     */
    private boolean isFromSecondInspect = false;

    @Override
    protected String getPageTag() {
        return null;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.psdk_safety_inspection;
    }

    @Override
    protected String getRpage() {
        return null;
    }

    /**
     * Opens this page with page action -300, so it shows the blocked panel without sending any
     * request.
     */
    public static void startForbidden(A_BaseUIPageActivity activity) {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", PhoneSafetyInspectionUI.PAGE_ACTION_FORBIDDEN);
        activity.openUIPage(PhoneAccountActivity.UiId.INSPECT_SAFE_PAGE.ordinal(), bundle);
    }

    /**
     * The keys must match the ones onViewCreated reads back, so that a recreated page restores its
     * action and contact data without the activity's transform data.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_action_vcode", mPageAction);
        outState.putInt("UI_ACTION", mSecondInspectAction);
        outState.putString("phoneNumber", mPhoneNum);
        outState.putString("areaCode", mPhoneAreaCode);
        outState.putString("email", mUserEmail);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        includeView = view;
        // On a first creation the arguments come from the activity's transform data; on recreation
        // they come from the saved state.
        if (savedInstanceState == null) {
            getTransformData();
        } else {
            mPageAction = savedInstanceState.getInt("page_action_vcode");
            mSecondInspectAction = savedInstanceState.getInt("UI_ACTION");
            mUserEmail = savedInstanceState.getString("email");
            mPhoneNum = savedInstanceState.getString("phoneNumber");
            mPhoneAreaCode = savedInstanceState.getString("areaCode");
        }
        // An action of 0 means no Bundle was handed over or the key was missing, because getInt
        // defaults to 0. The page backs out before binding any views.
        if (mPageAction == 0) {
            mActivity.sendBackKey();
            return;
        }
        rl_inspecting = (RelativeLayout) includeView.findViewById(R.id.rl_inspecting);
        rl_no_network = (RelativeLayout) includeView.findViewById(R.id.rl_no_network);
        rl_inspect = (RelativeLayout) includeView.findViewById(R.id.rl_inspect);
        iv_inspecting_outer = (ImageView) includeView.findViewById(R.id.iv_inspecting_outer);
        // Blocked mode needs only the three panels bound above, so it returns before any check is
        // started.
        if (mPageAction == PhoneSafetyInspectionUI.PAGE_ACTION_FORBIDDEN) {
            showForbidden();
            return;
        }
        loadDataOrNetError();
    }

    /**
     * When the page is shown again, the transform data is re-read, which may also replace
     * mPageAction and the contact fields. A UI_ACTION of 200–204 shows the spinner and starts
     * second verification; other values leave the page as it is.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getTransformData();
            switch (mSecondInspectAction) {
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                    showInspecting();
                    handleSecondVerify();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fields change only when the transform data is a Bundle; otherwise they keep their current
     * values. A missing UI_ACTION resets mSecondInspectAction to 0.
     */
    private void getTransformData() {
        Object lastTransformData = mActivity.getTransformData();
        if (lastTransformData instanceof Bundle) {
            Bundle bundle = (Bundle) lastTransformData;
            mPageAction = bundle.getInt("page_action_vcode");
            mSecondInspectAction = bundle.getInt("UI_ACTION", 0);
            mPhoneNum = bundle.getString("phoneNumber");
            mPhoneAreaCode = bundle.getString("areaCode");
            mUserEmail = bundle.getString("email");
        }
    }

    /**
     * Resetting the counter first lets a retry from the no-network panel count its own two
     * completions from scratch.
     */
    private void loadDataOrNetError() {
        loadDataFlag.set(0);
        if (PsdkUtils.getAvailableNetWorkInfo(mActivity) == null) {
            showNetError();
        } else {
            loadData();
        }
    }

    /**
     * The whole no-network panel acts as a retry button that re-runs the network test and the
     * load.
     */
    private void showNetError() {
        rl_inspecting.setVisibility(View.GONE);
        rl_inspect.setVisibility(View.GONE);
        rl_no_network.setVisibility(View.VISIBLE);
        rl_no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataOrNetError();
            }
        });
    }

    /**
     * Each call assigns a new looping animator that rotates the outer image from 0 to 360 degrees
     * every 600 ms at constant speed. At 300 ms the image is at 180 degrees. clearAnimator stops
     * whichever animator the field holds.
     */
    private void showInspecting() {
        if (!isAdded()) {
            return;
        }
        rl_inspecting.setVisibility(View.VISIBLE);
        rl_no_network.setVisibility(View.GONE);
        rl_inspect.setVisibility(View.GONE);
        valueAnimator = ValueAnimator.ofFloat(0, 360);
        valueAnimator.setDuration(600);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                iv_inspecting_outer.setRotation((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    /**
     * The spinner shows for at least 3 seconds. If the network chain ends at 1.2 s, the counter is
     * 1; the timer at 3 s makes it 2 and runs onLoadData. If the chain ends at 5 s, the timer
     * makes 1 and the chain makes 2. The Handler uses the looper of the calling thread.
     */
    private void loadData() {
        showInspecting();
        checkEnvAndInitPage();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (canLoadData()) {
                    onLoadData();
                }
            }
        }, 3000);
    }

    /**
     * Uses the secondary check result stored in LoginFlow. If there is none, it returns and the
     * page keeps whatever view it shows, such as the spinner started by onHiddenChanged.
     */
    private void handleSecondVerify() {
        isFromSecondInspect = true;
        CheckEnvResult secondaryCheckEnvResult = LoginFlow.get().getSecondaryCheckEnvResult();
        if (secondaryCheckEnvResult == null) {
            return;
        }
        // Level 1 goes straight to the action, level 2 picks a verification by auth type, and
        // level 3 shows the blocked panel. Any other level does nothing.
        switch (secondaryCheckEnvResult.getLevel()) {
            case 1:
                onLevel1SecondVerify();
                break;
            case 2:
                onLevel2SecondVerify(secondaryCheckEnvResult.getAuth_type());
                break;
            case 3:
                showForbidden();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the second-inspection code to its target: 200 and 201 open the password page, 202 sets
     * the main device without a loading bar, 203 binds a phone and 204 changes the phone.
     */
    private void onLevel1SecondVerify() {
        switch (mSecondInspectAction) {
            case 200:
            case 201:
                jumpToChangePwdPage();
                break;
            case 202:
                toSetOrChangeMainDevice(false);
                break;
            case 203:
                jumpToBindPhoneNumPage();
                break;
            case 204:
                jumpToChangePhoneNumPage();
                break;
            default:
                break;
        }
    }

    /**
     * Auth types 1, 6 and 7 send an SMS code. Types 2, 3 and 9 open the slide check with the
     * values 101, 100 and 102 when token2 exists, and fall back to SMS otherwise. Type 4 opens
     * up-SMS, 5 sends an email code and 8 blocks. Any other type restarts the whole check, which
     * clears all stored tokens.
     */
    private void onLevel2SecondVerify(final int authType) {
        switch (authType) {
            case 1:
            case 6:
            case 7:
                obtainSMSAndToVerifyPage(false);
                break;
            case 2:
            {
                String token2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(token2)) {
                    jumpToSlidePage(mActivity, RequestTypeMapper.getRequestType(mPageAction),
                            101, this, token2);
                } else {
                    obtainSMSAndToVerifyPage(false);
                }
            }
            break;
            case 3:
            {
                String token2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(token2)) {
                    jumpToSlidePage(mActivity, RequestTypeMapper.getRequestType(mPageAction),
                            100, this, token2);
                } else {
                    obtainSMSAndToVerifyPage(false);
                }
            }
            break;
            case 4:
                jumpToUpSmsVerifyPage();
                break;
            case 5:
                obtainEmailCodeAndToVerifyPage(false);
                break;
            case 8:
                showForbidden();
                break;
            case 9:
            {
                String token2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(token2)) {
                    jumpToSlidePage(mActivity, RequestTypeMapper.getRequestType(mPageAction),
                            102, this,
                            token2);
                } else {
                    obtainSMSAndToVerifyPage(false);
                }
            }
            break;
            default:
                loadDataOrNetError();
                break;
        }
    }

    /**
     * Clears the tokens and the secondary result from any earlier run, so that later branches
     * never act on stale values. The request type is derived from mPageAction.
     */
    private void checkEnvAndInitPage() {
        RegisterManager.getInstance().setInspectToken1(null);
        RegisterManager.getInstance().setInspectToken2(null);
        RegisterManager.getInstance().setInspectHelpToken(null);
        RegisterManager.getInstance().setSessionId(null);
        LoginFlow.get().setSecondaryCheckEnvResult(null);
        // Each outcome ends in exactly one call to canLoadData. A non-A00000 code is routed to
        // onFailed, and a token leads to initVerifyPage, whose callbacks make the call instead. As
        // a result the network side adds exactly 1 to the counter.
        PassportApi.checkEnvironment(mPhoneNum, mPhoneAreaCode, RequestTypeMapper.getRequestType(mPageAction), new ICallback<CheckEnvResult>() {
            @Override
            public void onSuccess(CheckEnvResult result) {
                if ("A00000".equals(result.getCode())) {
                    checkEnvResult = result;
                    if (!PsdkUtils.isEmpty(result.getToken())) {
                        RegisterManager.getInstance().setInspectToken1(result.getToken());
                        initVerifyPage(result);
                    } else {
                        if (canLoadData()) {
                            onLoadData();
                        }
                    }
                } else {
                    onFailed(result.getMsg());
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (canLoadData()) {
                    onLoadData();
                }
            }
        });
    }

    /**
     * Stores token2 for the later slide step: the plain token when the check asked for level 2
     * with auth type 3, otherwise the second token. Failure leaves token2 null, which makes the
     * slide branches fall back to SMS or the default route.
     */
    private void initVerifyPage(final CheckEnvResult checkEnvResult) {
        PassportApi.verifyCenterInit(mPhoneNum, mPhoneAreaCode, new ICallback<VerifyCenterInitResult>() {
            @Override
            public void onSuccess(VerifyCenterInitResult result) {
                if ("A00000".equals(result.getCode())) {
                    if (checkEnvResult.getLevel() == 2 && checkEnvResult.getAuth_type() == 3) {
                        RegisterManager.getInstance().setInspectToken2(result.getToken());
                    } else {
                        RegisterManager.getInstance().setInspectToken2(result.getSecodToken());
                    }
                    if (canLoadData()) {
                        onLoadData();
                    }
                } else {
                    onFailed(result.getMsg());
                }
            }

            @Override
            public void onFailed(Object obj) {
                if (canLoadData()) {
                    onLoadData();
                }
            }
        });
    }

    /**
     * Only the increment that yields exactly 2 returns true. A third increment yields 3 and
     * returns false, so onLoadData runs at most once per reset.
     */
    private boolean canLoadData() {
        return loadDataFlag.incrementAndGet() == 2;
    }

    /**
     * The spinner is stopped before the isAdded test, so the animator is released even when the
     * page is already detached. Only actions 2, 6, 7, 8 and 11 go on to routing.
     */
    private void onLoadData() {
        clearAnimator();
        if (!isAdded()) {
            return;
        }
        switch (mPageAction) {
            //设置主设备
            case 6:
                //绑定手机号
            case 2:
            case 7:
                //修改、找回密码
            case 8:
            case 11:
                onFristInspectVerify();
                break;
            default:
                break;
        }
    }

    /**
     * Passes page_action_primary 11 when the cached device type is "1", otherwise 14, together
     * with the phone and area code.
     */
    private void jumpToMainDevidePage() {
        Bundle bundle = new Bundle();
        bundle.putString("areaCode", mPhoneAreaCode);
        bundle.putString("phoneNumber", mPhoneNum);
        if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
            bundle.putInt("page_action_primary", 11);
        } else {
            bundle.putInt("page_action_primary", 14);
        }
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.PRIMARYDEVICE.ordinal(), true, bundle);
    }

    /**
     * showLoading only decides whether the loading bar is shown. Every callback returns early once
     * the page is detached.
     */
    private void toSetOrChangeMainDevice(boolean showLoading) {
        if (showLoading) {
            mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        }
        // Every callback ends by dismissing the loading bar, which also applies when showLoading
        // was false.
        RegisterManager.getInstance().setOrChangeMainDevice(new RequestCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                clearAnimator();
                mActivity.dismissLoadingBar();
                if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
                    Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_inspect_change_main_device_success));
                } else {
                    Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_inspect_set_main_device_success));
                }
                jumpToMainDevidePage();
            }

            @Override
            public void onFailed(final String code, final String failMsg) {
                if (!isAdded()) {
                    return;
                }
                clearAnimator();
                PassportPingback.append(getRpage(), code);
                // P00159 shows the blocked panel. P00223 leads into second verification, and any
                // other code shows a dialog with the server message.
                if ("P00159".equals(code)) {
                    mActivity.dismissLoadingBar();
                    showForbidden();
                } else if ("P00223".equals(code)) {
                    /**
                     * 需要二次验证
                     */
                    if (LoginFlow.get().getSecondaryCheckEnvResult() == null || PsdkUtils.isEmpty(LoginFlow.get().getSecondaryCheckEnvResult().getToken())) {
                        mActivity.dismissLoadingBar();
                        handleSecondVerify();
                    } else {
                        PassportApi.verifyCenterInit(mPhoneNum, mPhoneAreaCode, new ICallback<VerifyCenterInitResult>() {
                            @Override
                            public void onSuccess(VerifyCenterInitResult result) {
                                if (!isAdded()) {
                                    return;
                                }
                                if ("A00000".equals(result.getCode())) {
                                    mActivity.dismissLoadingBar();
                                    RegisterManager.getInstance().setVerifyInitResult(result);
                                    CheckEnvResult secondaryCheckEnvResult = LoginFlow.get().getSecondaryCheckEnvResult();
                                    if (secondaryCheckEnvResult != null && secondaryCheckEnvResult.getLevel() == 2 && secondaryCheckEnvResult.getAuth_type() == 3) {
                                        RegisterManager.getInstance().setInspectToken2(result.getToken());
                                    } else {
                                        RegisterManager.getInstance().setInspectToken2(result.getSecodToken());
                                    }
                                    // The help token is cleared so that a slide token from an
                                    // earlier step is not sent with the second-verification
                                    // request.
                                    RegisterManager.getInstance().setInspectHelpToken(null);
                                    handleSecondVerify();
                                } else {
                                    mActivity.dismissLoadingBar();
                                    handleSecondVerify();
                                }
                            }

                            @Override
                            public void onFailed(Object obj) {
                                if (!isAdded()) {
                                    return;
                                }
                                mActivity.dismissLoadingBar();
                                // If the init call itself fails, the dialog shows the code and
                                // message of the original main-device failure, not of this call.
                                ConfirmDialog.show(mActivity, failMsg, code, getRpage());
                            }
                        });
                    }
                } else {
                    mActivity.dismissLoadingBar();
                    ConfirmDialog.show(mActivity, failMsg, code, getRpage());
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                clearAnimator();
                mActivity.dismissLoadingBar();
                PassportPingback.click("psprt_timeout", getRpage());
                Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
            }
        });
    }

    /**
     * The route taken when no usable check result exists, or when a slide was wanted but no token2
     * is stored. Unlike the level-1 action, action 8 opens the entrance page here rather than the
     * password page.
     */
    private void onFirstInspectDefault() {
        switch (mPageAction) {
            case 11:
                directToChangeOrFindPwdPage();
                break;
            case 8:
                jumpToPhoneEntrancePage();
                break;
            case 6:
                toSetOrChangeMainDevice(false);
                break;
            case 2:
                jumpToBindPhoneNumPage();
                break;
            case 7:
                jumpToChangePhoneNumPage();
                break;
            default:
                break;
        }
    }

    private void jumpToPhoneEntrancePage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", mPageAction);
        mActivity.openUIPage(PhoneAccountActivity.UiId.MODIFY_PWD_ENTRANCE.ordinal(), bundle);
    }

    /**
     * Always passes action 2, so the second-inspection code 203 also opens the bind page as action
     * 2.
     */
    private void jumpToBindPhoneNumPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("page_action_vcode", 2);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        mActivity.openUIPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), bundle);
    }

    /**
     * Relies on initViewOnLoadData having bound the result views; onFristInspectVerify calls it
     * just before this.
     */
    private void onFirstInspectLevel1() {
        rl_inspect.setVisibility(View.VISIBLE);
        rl_inspecting.setVisibility(View.GONE);
        rl_no_network.setVisibility(View.GONE);
        iv_inspect.setImageResource(R.drawable.psdk_icon_inspect_level1);
        showFirstInspectLevelText();
        tv_inspect_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.click("modpsd_noverify_button", MODPSD_NOVERIFY);
                onFirstInspectLevel1Action();
            }
        });
    }

    /**
     * Actions 11 and 8 both open the password page. Setting the main device shows the loading bar
     * here because the user pressed the button.
     */
    private void onFirstInspectLevel1Action() {
        switch (mPageAction) {
            case 11:
            case 8:
                jumpToChangePwdPage();
                break;
            case 6:
                toSetOrChangeMainDevice(true);
                break;
            case 2:
                jumpToBindPhoneNumPage();
                break;
            case 7:
                jumpToChangePhoneNumPage();
                break;
            default:
                break;
        }
    }

    /**
     * Always passes action 7, whatever mPageAction holds.
     */
    private void jumpToChangePhoneNumPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", 7);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
    }

    /**
     * Only actions 11 and 8 send the show pingback. For unlisted actions the text views keep their
     * layout text.
     */
    private void showFirstInspectLevelText() {
        switch (mPageAction) {
            case 11:
            case 8:
                tv_inspect.setText(R.string.psdk_inspect_pwd_level0);
                tv_inspect_btn1.setText(R.string.psdk_modify_pwd_title);
                PassportPingback.show(MODPSD_NOVERIFY);
                break;
            case 6:
                if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
                    tv_inspect.setText(R.string.psdk_inspect_change_main_device_level1);
                    tv_inspect_btn1.setText(R.string.psdk_inspect_change_main_device);
                } else {
                    tv_inspect.setText(R.string.psdk_inspect_set_main_device_level1);
                    tv_inspect_btn1.setText(R.string.psdk_inspect_set_main_device);
                }
                break;
            case 2:
                tv_inspect.setText(R.string.psdk_inspect_bind_phone_level1);
                tv_inspect_btn1.setText(R.string.psdk_inspect_bind_phone);
                break;
            case 7:
                tv_inspect.setText(R.string.psdk_inspect_change_phone_level1);
                tv_inspect_btn1.setText(R.string.psdk_inspect_change_phone);
                break;
            default:
                break;
        }
    }

    /**
     * Types 1, 2 and 4 share the phone button. Type 3 slides at once without a button, and types 5
     * and 9 show the email button. Other types are only logged, which leaves the result panel as
     * initViewOnLoadData set it.
     */
    private void onFirstInspectLevel2(final int authType) {
        switch (authType) {
            case 1:
            case 2:
            case 4:
                onFirstInspectLevel2AuthType124(authType);
                break;
            case 3:
                onFirstInspectLevel2AuthType3();
                break;
            case 5:
            case 9:
                showEmailInspectPwdLevel2(authType);
                break;
            default:
                PassportLog.d(TAG, "not in switch case : ", authType);
        }
    }

    /**
     * A slide result with the value 100 leads to onDirectSlide, which performs the action itself
     * rather than sending a code. Without token2 the default route is taken.
     */
    private void onFirstInspectLevel2AuthType3() {
        String token2 = RegisterManager.getInstance().getInspectToken2();
        if (!TextUtils.isEmpty(token2)) {
            int requestType = RequestTypeMapper.getRequestType(mPageAction);
            jumpToSlidePage(mActivity, requestType, 100, this, token2);
        } else {
            onFirstInspectDefault();
            PassportLog.d(TAG, "no slide token ,so default to modifypwd page");
        }
    }

    /**
     * Every handled action shows the blocked panel, and only 11 and 8 also send the show pingback.
     * Unlisted actions leave the panel unchanged.
     */
    private void onFirstInspectLevel3() {
        switch (mPageAction) {
            case 11:
            case 8:
                showForbidden();
                PassportPingback.show("modpsd_hiskblock");
                break;
            case 6:
            case 7:
                showForbidden();
                break;
            case 2:
                showForbidden();
                break;
            default:
                break;
        }
    }

    /**
     * A missing result or a non-A00000 code skips the level handling and takes the default route.
     */
    private void onFristInspectVerify() {
        if (checkEnvResult == null || !"A00000".equals(checkEnvResult.getCode())) {
            onFirstInspectDefault();
            return;
        }
        initViewOnLoadData();
        switch (checkEnvResult.getLevel()) {
            case 1:
                onFirstInspectLevel1();
                break;
            case 2:
                onFirstInspectLevel2(checkEnvResult.getAuth_type());
                break;
            case 3:
                onFirstInspectLevel3();
                break;
            default:
                PassportLog.d(TAG, checkEnvResult.toString());
                break;
        }
    }

    /**
     * Passes this fragment, the value (100, 101 or 102) and the help token to the slide helper.
     * onActivityResult branches on those same three values.
     */
    private void jumpToSlidePage(A_BaseUIPageActivity activity, int requestType, int voucherType,
                                 Fragment fragment, String helpToken) {
        PassportHelper.toSlideInspection(activity, fragment, voucherType, helpToken, requestType);
    }

    /**
     * Besides binding the result views, it makes the result panel visible and wires the problems
     * link to the online service screen. Callers test iv_inspect for null so that the binding
     * happens once.
     */
    private void initViewOnLoadData() {
        includeView.findViewById(R.id.tv_problems).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Passport.client().startOnlineServiceActivity(mActivity);
            }
        });
        rl_inspecting.setVisibility(View.GONE);
        includeView.findViewById(R.id.rl_inspect).setVisibility(View.VISIBLE);
        iv_inspect = (ImageView) includeView.findViewById(R.id.iv_inspect);
        tv_inspect = (TextView) includeView.findViewById(R.id.tv_inspect);
        tv_inspect_btn1 = (TextView) includeView.findViewById(R.id.tv_inspect_btn1);
    }

    /**
     * Sends a back pingback that depends on the check level. Nothing is sent when no result was
     * stored.
     */
    private void pingbackBack() {
        if (checkEnvResult == null) {
            return;
        }
        switch (checkEnvResult.getLevel()) {
            case 1:
                PassportPingback.click("modpsd_noverify_back", MODPSD_NOVERIFY);
                break;
            case 2:
                PassportPingback.click("modpsd_smsverify_back", MODPSD_NOVERIFY);
                break;
            case 3:
                PassportPingback.click("modpsd_hiskblock_back", MODPSD_NOVERIFY);
                break;
            default:
                break;
        }
    }

    /**
     * This can run before any result view is bound, for example for action -300 from
     * onViewCreated, so the views are bound on demand. The button leaves the page through a back
     * key.
     */
    private void showForbidden() {
        if (iv_inspect == null) {
            initViewOnLoadData();
        }
        rl_inspect.setVisibility(View.VISIBLE);
        rl_inspecting.setVisibility(View.GONE);
        rl_no_network.setVisibility(View.GONE);
        iv_inspect.setImageResource(R.drawable.psdk_icon_inspect_level3);
        tv_inspect.setText(R.string.psdk_inspect_pwd_level3);
        tv_inspect_btn1.setText(R.string.psdk_iknown);
        tv_inspect_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PassportPingback.click("modpsd_hiskblock_button", MODPSD_NOVERIFY);
                mActivity.sendBackKey();
            }
        });
    }

    /**
     * The button gets its text and click handler only when an email is known; otherwise it keeps
     * its layout state. Auth type 5 sends an email code. Type 9 slides with the value 102 when
     * token2 exists and otherwise sends an email code.
     */
    private void showEmailInspectPwdLevel2(final int authType) {
        if (iv_inspect == null) {
            initViewOnLoadData();
        }
        rl_inspect.setVisibility(View.VISIBLE);
        rl_inspecting.setVisibility(View.GONE);
        rl_no_network.setVisibility(View.GONE);
        iv_inspect.setImageResource(R.drawable.psdk_icon_inspect_level2);
        tv_inspect.setText(R.string.psdk_inspect_pwd_level12);
        if (!TextUtils.isEmpty(mUserEmail)) {
            final String formatEmail = FormatStringUtils.getFormatEmail(mUserEmail);
            tv_inspect_btn1.setVisibility(View.VISIBLE);
            tv_inspect_btn1.setText(String.format(mActivity.getString(R.string.psdk_modify_pwd_entrance_email_full), formatEmail));
            tv_inspect_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.click("modpsd_emailverify_button", MODPSD_NOVERIFY);
                    if (authType == 5) {
                        obtainEmailCodeAndToVerifyPage();
                    } else if (authType == 9) {
                        String token2 = RegisterManager.getInstance().getInspectToken2();
                        if (!TextUtils.isEmpty(token2)) {
                            int requestType = RequestTypeMapper.getRequestType(mPageAction);
                            jumpToSlidePage(mActivity, requestType, 102, PhoneSafetyInspectionUI.this, token2);
                        } else {
                            obtainEmailCodeAndToVerifyPage();
                        }
                    }
                }
            });
        }
    }

    /**
     * Carries the action and all contact data, so that the password page can continue the same
     * flow.
     */
    private void jumpToChangePwdPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putInt("page_action_vcode", mPageAction);
        bundle.putString("email", mUserEmail);
        bundle.putString("phoneNumber", mPhoneNum);
        bundle.putString("areaCode", mPhoneAreaCode);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), bundle);
    }

    /**
     * Delegates unchanged to jumpToChangePwdPage.
     */
    private void directToChangeOrFindPwdPage() {
        jumpToChangePwdPage();
    }

    /**
     * The button is wired only when both the phone number and the area code are non-empty. The
     * isAdded test stops the text and listener from being set after the page has been detached.
     */
    private void onFirstInspectLevel2AuthType124(final int authType) {
        if (iv_inspect == null) {
            initViewOnLoadData();
        }
        rl_inspect.setVisibility(View.VISIBLE);
        rl_inspecting.setVisibility(View.GONE);
        rl_no_network.setVisibility(View.GONE);
        onFirstInspectLevel2AuthType124Text();
        if (!TextUtils.isEmpty(mPhoneNum) && !TextUtils.isEmpty(mPhoneAreaCode)) {
            final String formatNumber = FormatStringUtils.getFormatNumber(mPhoneAreaCode, mPhoneNum);
            if (!isAdded()) {
                return;
            }
            tv_inspect_btn1.setText(String.format(mActivity.getString(R.string.psdk_modify_pwd_entrance_phone_full), formatNumber));
            tv_inspect_btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PassportPingback.click("modpsd_smsverify_button", MODPSD_NOVERIFY);
                    onFirstInspectLevel2AuthType124Action(authType);
                }
            });
        }
    }

    /**
     * Actions 2 and 7 share the change-phone text. Other actions keep the layout text but still
     * get the level-2 icon.
     */
    private void onFirstInspectLevel2AuthType124Text() {
        iv_inspect.setImageResource(R.drawable.psdk_icon_inspect_level2);
        switch (mPageAction) {
            case 6:
                if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
                    tv_inspect.setText(R.string.psdk_inspect_change_main_device_level2);
                } else {
                    tv_inspect.setText(R.string.psdk_inspect_set_main_device_level2);
                }
                break;
            case 2:
            case 7:
                tv_inspect.setText(R.string.psdk_inspect_change_phone_level2);
                break;
            case 11:
            case 8:
                tv_inspect.setText(R.string.psdk_inspect_pwd_level12);
                break;
            default:
                break;
        }
    }

    /**
     * Type 1 sends an SMS code with the loading bar. Type 2 slides with the value 101 when token2
     * exists, otherwise it sends SMS. Type 4 opens the up-SMS page.
     */
    private void onFirstInspectLevel2AuthType124Action(int authType) {
        switch (authType) {
            case 1:
                obtainSMSAndToVerifyPage();
                break;
            case 2:
                String token2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(token2)) {
                    int requestType = RequestTypeMapper.getRequestType(mPageAction);
                    jumpToSlidePage(mActivity, requestType, 101, this, token2);
                } else {
                    obtainSMSAndToVerifyPage();
                }
                break;
            case 4:
                jumpToUpSmsVerifyPage();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the spinner so that its update listener no longer rotates a view that has been
        // torn down.
        clearAnimator();
    }

    /**
     * Listeners are removed before cancelling, and the field is nulled, so repeated calls from the
     * callbacks and from onDestroyView do nothing more.
     */
    private void clearAnimator() {
        if (valueAnimator != null) {
            valueAnimator.removeAllUpdateListeners();
            valueAnimator.cancel();
            valueAnimator = null;
        }
    }

    /**
     * Null whenever no spinner is running.
     */
    private ValueAnimator valueAnimator;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sends the level pingback; every key is still passed to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            pingbackBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared by both email-code paths. Success opens the email-code page, while failure and
     * network errors stay on this page with a dialog or a toast.
     */
    private RequestCallback sendEmailCodeCallback = new RequestCallback() {

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            jumpToEmailCodeVeifyPage();
        }

        @Override
        public void onFailed(String code, String failMsg) {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            PassportPingback.append(getRpage(), code);
            ConfirmDialog.show(mActivity, failMsg, code, getRpage());
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_timeout", getRpage());
            Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    private void obtainEmailCodeAndToVerifyPage() {
        obtainEmailCodeAndToVerifyPage(true);
    }

    /**
     * Sends with token1 and the help token. The help token is null unless a slide result stored
     * one.
     */
    private void obtainEmailCodeAndToVerifyPage(boolean showLoding) {
        if (showLoding) {
            mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        }
        PassportApi.verifyCenterSendEmailCode(RegisterManager.getInstance().getInspectToken1(),
                RegisterManager.getInstance().getInspectHelpToken(), sendEmailCodeCallback);
    }

    private void jumpToEmailCodeVeifyPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("phoneNumber", mPhoneNum);
        bundle.putString("areaCode", mPhoneAreaCode);
        bundle.putString("email", mUserEmail);
        bundle.putInt("page_action_vcode", mPageAction);
        // Tells the email page whether this request came from the second-verification path.
        bundle.putBoolean("from_second_inspect", isFromSecondInspect);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.VERIFY_EMAIL_CODE.ordinal(), bundle);
    }

    private InspectSendSmsCallback callback = new InspectSendSmsCallback() {

        @Override
        public void onSuccess() {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            Passport.basecore().toast(mActivity, R.string.psdk_phone_email_register_vcodesuccess);
            PassportHelper.hideSoftkeyboard(mActivity);
            jumpToVerifySmsCodePage();
        }

        // Called when the SMS sending limit is hit. The dialog lets the user cancel or switch to
        // the up-SMS page, and each choice sends its own pingback.
        @Override
        public void onVerifyUpSMS() {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_P00174", getRpage());
            ConfirmDialog.show(mActivity, mActivity.getString(R.string.psdk_sms_over_limit_tips),

                    mActivity.getString(R.string.psdk_btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.click("psprt_P00174_1/2", getRpage());
                        }
                    },
                    mActivity.getString(R.string.psdk_sms_btn_use_up),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToUpSmsVerifyPage();
                            PassportPingback.click("psprt_P00174_2/2", getRpage());
                        }
                    });
        }

        @Override
        public void onFailed(String code, final String failMsg) {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            PassportPingback.append(getRpage(), code);
            ConfirmDialog.show(mActivity, failMsg, code, getRpage());
        }

        @Override
        public void onNetworkError() {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            PassportPingback.click("psprt_timeout", getRpage());
            Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
        }
    };

    private void obtainSMSAndToVerifyPage() {
        obtainSMSAndToVerifyPage(true);
    }

    private void obtainSMSAndToVerifyPage(boolean showLoading) {
        if (showLoading) {
            mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        }
        // Uses the phone data together with token1 from the environment check and the help token
        // from a slide, if any.
        PassportApi.verifyCenterSendSmsV2(mPhoneNum, RegisterManager.getInstance().getInspectToken1(), RegisterManager.getInstance().getInspectHelpToken(), mPhoneAreaCode, callback);
    }

    private void jumpToVerifySmsCodePage() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mPhoneNum);
        bundle.putString("areaCode", mPhoneAreaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", isFromSecondInspect);
        // Reads the action through getPageAction, which returns mPageAction.
        bundle.putInt("page_action_vcode", getPageAction());
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.VERIFY_SMS_CODE.ordinal(), bundle);
    }

    private void jumpToUpSmsVerifyPage() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mPhoneNum);
        bundle.putString("areaCode", mPhoneAreaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", isFromSecondInspect);
        bundle.putInt("page_action_vcode", getPageAction());
        // Clears the third-party login flag in LoginFlow before opening the up-SMS page.
        LoginFlow.get().setThirdpartyLogin(false);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), bundle);
    }

    /**
     * Stores the slide page's token extra as the help token, which the following SMS or email
     * request sends along.
     */
    private void obtainSlidePageReturnToken(Intent data) {
        String token = data.getStringExtra("token");
        RegisterManager.getInstance().setInspectHelpToken(token);
    }

    public int getPageAction() {
        return mPageAction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. The token is stored first so that the request
        // started next already includes it.
        if (resultCode == Activity.RESULT_OK) {
            obtainSlidePageReturnToken(data);
            // 100 performs the action directly, 101 sends an SMS code and 102 sends an email code.
            // The loading bar is shown only outside second verification.
            if (requestCode == 100) {
                onDirectSlide();
            } else if (requestCode == 101) {
                obtainSMSAndToVerifyPage(!isFromSecondInspect);
            } else if (requestCode == 102) {
                obtainEmailCodeAndToVerifyPage(!isFromSecondInspect);
            }
        }
    }

    /**
     * Uses the same mapping as the level-1 button, except that the loading bar for the main device
     * depends on whether this is a second verification.
     */
    private void onDirectSlide() {
        switch (mPageAction) {
            case 11:
            case 8:
                jumpToChangePwdPage();
                break;
            case 6:
                toSetOrChangeMainDevice(!isFromSecondInspect);
                break;
            case 2:
                jumpToBindPhoneNumPage();
                break;
            case 7:
                jumpToChangePhoneNumPage();
                break;
            default:
                break;
        }
    }
}
