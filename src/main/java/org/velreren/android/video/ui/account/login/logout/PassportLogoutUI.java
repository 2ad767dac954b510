/*
 * Runs both account-closure flows in one page: the closure request, and the query or unfreeze of
 * an earlier closure, each shown by inflating one of several ViewStubs. The bundle from the
 * hosting activity decides the path. The closure path shows prepare tips, a protocol dialog, the
 * request, a progress countdown, a rights check and a submit result. The query path collects an
 * apply id and phone number. A "G00000" failure from any request starts second verification, which
 * sends the user to an SMS, uplink SMS, email or slide page. When the page shows again, it
 * reissues the action stored in mCurPageAction. Inspect tokens are kept in the RegisterManager
 * singleton and shared across these steps.
 */
package org.velreren.android.video.ui.account.login.logout;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.bean.CheckEnvResult;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.constant.PassportConstants;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.inspection.InspectSendSmsCallback;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.PassportLogoutApi;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.A_BaseUIPageActivity;
import org.velreren.android.video.ui.account.base.AccountBaseActivity;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;
import org.velreren.android.video.ui.account.verify.ReceiveSmsHandler;

/**
 * Hosts both flows for one fragment view. It implements ReceiveSmsHandler.IUI so the handler built
 * with this page drives countDown and reCount. It is also the click listener for the query-page
 * controls and the result-page close button.
 */
public class PassportLogoutUI extends AccountBaseUIPage implements ReceiveSmsHandler.IUI, View.OnClickListener {

    /**
     * Ceiling for the inspecting progress bar; countDown sets progress to 60 minus count, so a
     * count of 45 shows 15.
     */
    private static final int MAX_PROCESS = 60;

    /**
     * Content selectors for showInnerTipsLayout. They are a separate number set from PageAction's
     * 15 to 17 and pick what fills the shared tips layout.
     */
    private static final int ACCOUT_PAGE_RESULT = 1;

    private static final int ACTION_PAGE_LOGOUT_SUBMIT_RESULT = 2;
    private static final int ACTION_PAGE_LOGOUT_PROCESS = 3;

    private static final String TAG = "PassportLogoutUI---> ";

    /**
     * One stub per screen. A ViewStub removes itself from its parent when inflated, so each can be
     * inflated only once per view. Setting GONE on a stub hides the view it inflated.
     */
    private ViewStub mPrepareLogoutTipsVs, mInspectingVs, mTipsVs;
    private ViewStub mQueryLogoutOrUnfreezeVs, mUnfreezeResultVs;

    private EditText mApplyIdEt;
    private EditText mUserNameEt;
    private ImageView mAppidDelIv;
    private ImageView mUserNameDelIv;
    private TextView mUnfreezeTv;
    private TextView mQueryProcessTv;

    /**
     * mIsTryToLogout picks the closure path over the query path. isFromSecondCheck marks a return
     * from a verification page, so onHiddenChanged reissues the stored action.
     */
    private boolean mIsTryToLogout, isFromSecondCheck;
    /**
     * mUserPhone comes from the logged-in user on the closure path and from the username input on
     * the query path. mAreaCode and mUserEmail are set only by initDate, so on the query path they
     * are still null when passed on.
     */
    private String mUserPhone, mAreaCode, mUserEmail;
    /**
     * Refreshed from the apply-id input on every text change by setQueryOrUnfreezePageBtnEnable;
     * sent by the query and unfreeze requests.
     */
    private String mApplyId;
    private ProgressBar mProgressBar;

    /**
     * Uses message what=1 for the inspecting countdown; sendLogoutRequest posts it, and
     * onDestroyView and reCount remove it.
     */
    private ReceiveSmsHandler mHandler = new ReceiveSmsHandler(this);

    private RecyclerView mTipsRv;
    private View mTipsLayoutView;
    /**
     * mCurPageAction is the PageAction of the request most recently started, read by reCount,
     * slide results and the verify bundles. mSecondPageAction is the action read back from the
     * bundle after verification.
     */
    private int mCurPageAction, mSecondPageAction;

    /**
     * Receives the outcome of verifyCenterSendSmsV2 from obtainSMSAndToVerifyPage. Every branch
     * first checks isAdded, because the reply can arrive after the fragment has left its activity.
     */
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

        @Override
        public void onVerifyUpSMS() {
            if (!isAdded()) {
                return;
            }

            mActivity.dismissLoadingBar();
            // The SMS limit was hit: the dialog's cancel button only records a pingback, while the
            // other button switches to uplink SMS verification.
            PassportPingback.click("psprt_P00174", getRpage());
            ConfirmDialog.show(mActivity, mActivity.getString(R.string.psdk_sms_over_limit_tips), mActivity.getString(R.string.psdk_btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PassportPingback.click("psprt_P00174_1/2", getRpage());
                        }
                    }, mActivity.getString(R.string.psdk_sms_btn_use_up), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpToUpSmsVerifyPage();
                            PassportPingback.click("psprt_P00174_2/2", getRpage());
                        }
                    });
        }

        @Override
        public void onFailed(String code, String error) {
            if (!isAdded()) {
                return;
            }

            mActivity.dismissLoadingBar();
            // The failure code is appended to the page pingback and also passed to the dialog with
            // the server message.
            PassportPingback.append(getRpage(), code);
            ConfirmDialog.show(mActivity, error, code, getRpage());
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

    @Override
    protected String getPageTag() {
        return TAG;
    }

    @Override
    protected String getRpage() {
        return "login_logout";
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.psdk_logout_layout;
    }

    /**
     * getTransformData must run before the mIsTryToLogout branch, because that flag comes from the
     * bundle; the stubs must be looked up before any show method runs.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        includeView = view;
        getTransformData();
        mPrepareLogoutTipsVs = (ViewStub) includeView.findViewById(R.id.psdk_vs_prepare_logout_tips);
        mInspectingVs = (ViewStub) includeView.findViewById(R.id.psdk_vs_inspecting_logout);
        mTipsVs = (ViewStub) includeView.findViewById(R.id.psdk_logout_tips_vs);
        mQueryLogoutOrUnfreezeVs = (ViewStub) includeView.findViewById(R.id.ll_login_query_vs);
        mUnfreezeResultVs = (ViewStub) includeView.findViewById(R.id.psdk_vs_unfreeze_success_page);
        onUICreated();
        // Clears all three inspect tokens, so the first closure, query or unfreeze request starts
        // with no token until onSecondVerify stores new ones.
        clearToekn();
        if (mIsTryToLogout) {
            showPrepareLogoutTipsLayout();
            initDate();
        } else {
            showQueryOrUnfreezePage();
        }
    }

    /**
     * Inflates the prepare-tips stub; its confirm button leads to the protocol dialog and only
     * then to the closure request.
     */
    private void showPrepareLogoutTipsLayout() {
        View inflate = mPrepareLogoutTipsVs.inflate();
        TextView confirmLogoutTv = (TextView) inflate.findViewById(R.id.tv_confirm_logout);
        confirmLogoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 真正要执行注销操作
                onConfrimLogout();
            }
        });
    }

    /**
     * Hides the other screens and fills the shared tips layout according to action. The stub is
     * inflated the first time only; later calls reuse mTipsLayoutView. An action outside the three
     * codes leaves the layout shown with whatever it already held.
     */
    private void showInnerTipsLayout(int action) {
        mPrepareLogoutTipsVs.setVisibility(View.GONE);
        mInspectingVs.setVisibility(View.GONE);
        mQueryLogoutOrUnfreezeVs.setVisibility(View.GONE);
        // A stub has a parent only until its first inflate, so this check prevents a second
        // inflate from failing.
        if (mTipsVs.getParent() != null) {
            mTipsLayoutView = mTipsVs.inflate();
        }
        if (mTipsLayoutView == null) {
            return;
        }
        mTipsRv = (RecyclerView) mTipsLayoutView.findViewById(R.id.psdk_logout_rc);
        switch (action) {
            case ACCOUT_PAGE_RESULT:
                // 显示注销权益
                showAccoutRightTips(mTipsLayoutView);
                break;
            case ACTION_PAGE_LOGOUT_SUBMIT_RESULT:
                // 显示提交成功后的结果内容
                showSubmitLogoutResultTips(mTipsLayoutView);
                break;
            case ACTION_PAGE_LOGOUT_PROCESS:
                // 显示进程查询结果
                showLogoutProcessTips(mTipsLayoutView);
                break;
        }
    }

    /**
     * Builds the process timeline from the event array that LoginFlow holds after a successful
     * query. Each entry takes a formatted time as its title and the "desc" text as its
     * description. Entries that fail to parse are logged and skipped. An empty or null array
     * returns before the list is built, leaving only the title and close button.
     */
    private void showLogoutProcessTips(View layout) {
        layout.findViewById(R.id.psdk_logout_img_title).setVisibility(View.GONE);
        TextView titleTv = (TextView) layout.findViewById(R.id.psdk_logout_title);
        TextView btn1Tv = (TextView) layout.findViewById(R.id.psdk_logout_1_btn);
        layout.findViewById(R.id.psdk_logout_2_btn).setVisibility(View.GONE);
        btn1Tv.setText(mActivity.getString(R.string.psdk_close));
        btn1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭页面
                jumpToPhoneUnderLoginPage();
            }
        });
        titleTv.setText(R.string.psdk_logout_process);
        titleTv.setGravity(android.view.Gravity.LEFT);
        titleTv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        List<PassportLogoutAdapter.TipsEntry> tipsList = new ArrayList<>();
        JSONArray logoutProcessArray = LoginFlow.get().getDataEventJson();
        if (logoutProcessArray == null || logoutProcessArray.length() == 0) {
            return;
        }

        for (int index = 0; index < logoutProcessArray.length(); index++) {
            try {
                JSONObject obj = logoutProcessArray.getJSONObject(index);
                PassportLogoutAdapter.TipsEntry entry = new PassportLogoutAdapter.TipsEntry();
                // The server time is in seconds; getStringDate multiplies it by 1000 before
                // formatting.
                entry.title = getStringDate(obj.optLong("time"));
                entry.des = obj.optString("desc");
                tipsList.add(entry);
            } catch (JSONException e) {
                PassportLog.d(TAG, e.getMessage());
            }
        }

        buildRecyclerView(tipsList, true);
    }

    /**
     * Inflates the query/unfreeze form and wires its two inputs, two delete icons and two action
     * buttons to this page's onClick.
     */
    private void showQueryOrUnfreezePage() {
        View queryView = mQueryLogoutOrUnfreezeVs.inflate();
        mApplyIdEt = (EditText) queryView.findViewById(R.id.psdk_et_appid);
        mAppidDelIv = (ImageView) queryView.findViewById(R.id.psdk_iv_appid_del);
        mUserNameEt = (EditText) queryView.findViewById(R.id.psdk_et_username);
        mUserNameDelIv = (ImageView) queryView.findViewById(R.id.psdk_iv_username_del);
        mQueryProcessTv = (TextView) queryView.findViewById(R.id.psdk_query_process_tv);
        mUnfreezeTv = (TextView) queryView.findViewById(R.id.psdk_unfreeze_logout_tv);

        mAppidDelIv.setOnClickListener(this);
        mUserNameDelIv.setOnClickListener(this);
        mUnfreezeTv.setOnClickListener(this);
        mQueryProcessTv.setOnClickListener(this);

        // Each watcher shows its delete icon only while the field has text, then recomputes both
        // buttons, so either field can disable them.
        mApplyIdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    mAppidDelIv.setVisibility(View.VISIBLE);
                } else {
                    mAppidDelIv.setVisibility(View.GONE);
                }
                setQueryOrUnfreezePageBtnEnable();
            }
        });

        mUserNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    mUserNameDelIv.setVisibility(View.VISIBLE);
                } else {
                    mUserNameDelIv.setVisibility(View.GONE);
                }
                setQueryOrUnfreezePageBtnEnable();
            }
        });
    }

    /**
     * Also copies both inputs into mUserPhone and mApplyId, which queryLogoutProcess and
     * requestUnfreezeLogout send. Both buttons are enabled only when both fields are non-empty;
     * for example, apply id "A1" with an empty phone disables both.
     */
    private void setQueryOrUnfreezePageBtnEnable() {
        mUserPhone = mUserNameEt.getText().toString();
        mApplyId = mApplyIdEt.getText().toString();

        boolean btnEnable = !TextUtils.isEmpty(mApplyId) && !TextUtils.isEmpty(mUserPhone);
        mUnfreezeTv.setEnabled(btnEnable);
        mQueryProcessTv.setEnabled(btnEnable);
    }

    /**
     * Loads the logged-in account's phone, area code and email for the closure path; these feed
     * the SMS, email and verify-page bundles.
     */
    private void initDate() {
        if (!mIsTryToLogout) {
            return;
        }
        mUserPhone = PassportUtil.getUserPhone();
        mAreaCode = PassportUtil.getUserPhoneAreaCode();
        mUserEmail = PassportUtil.getUserEmail();
    }

    /**
     * Resets token1, token2 and the help token in the shared RegisterManager.
     */
    private void clearToekn() {
        RegisterManager.getInstance().setInspectToken1(null);
        RegisterManager.getInstance().setInspectToken2(null);
        RegisterManager.getInstance().setInspectHelpToken(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending what=1 messages so the countdown no longer calls countDown or reCount for
        // a destroyed view.
        mHandler.removeMessages(1);
    }

    /**
     * Runs when a page that replaced this one returns. It rereads the bundle, and only when
     * from_second_inspect is set does it restore the saved action and reissue that request with
     * the new tokens.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        getTransformData();
        if (!isFromSecondCheck) {
            return;
        }
        setPageAction(mSecondPageAction);
        handleDirectRequest(mSecondPageAction);
    }

    /**
     * Maps a PageAction to its request: commit resends the closure with a loading bar, cancel
     * unfreezes, query fetches progress. Any other value, including the 0 default of a missing
     * key, only dismisses the loading bar an earlier step left.
     */
    private void handleDirectRequest(int pageAction) {
        switch (pageAction) {
            case PageAction.ACTION_PAGE_COMMIT_LOGOUT:
                sendLogoutRequest(true);
                break;
            case PageAction.ACTION_PAGE_CANCEL_LOGOUT:
                requestUnfreezeLogout();
                break;
            case PageAction.ACTION_PAGE_QUERY_LOGOUT_PROCESS:
                queryLogoutProcess();
                break;
            default:
                mActivity.dismissLoadingBar();
                break;
        }
    }

    /**
     * A null or non-Bundle transform leaves all three fields as they were. Missing keys read as 0
     * or false under Bundle's defaults.
     */
    private void getTransformData() {
        Object transformData = mActivity.getTransformData();
        if (transformData instanceof Bundle) {
            Bundle bundle = (Bundle) transformData;
            mSecondPageAction = bundle.getInt("from_second_inspect_action");
            isFromSecondCheck = bundle.getBoolean("from_second_inspect");
            mIsTryToLogout = bundle.getBoolean("is_open_logout");
        }
    }

    /**
     * The closure request is sent only from the protocol dialog's confirm listener; the isAdded
     * check stops the dialog from opening without an activity.
     */
    private void onConfrimLogout() {
        if (!isAdded()) {
            return;
        }
        ConfirmDialog.showLogoutProtocolDialog(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendLogoutRequest(true);
            }
        });
    }

    /**
     * Inflates the inspecting screen and keeps its progress bar for countDown; it runs at most
     * once per view because the stub inflates directly.
     */
    private void showInspectingPage() {
        mPrepareLogoutTipsVs.setVisibility(View.GONE);
        View inspectingView = mInspectingVs.inflate();
        mProgressBar = (ProgressBar) inspectingView.findViewById(R.id.psdk_logout_progress_bar);
    }

    /**
     * The action is set first so that reCount, slide results and verify bundles all refer to the
     * closure. token1 is null on the first try after clearToekn and is filled by onSecondVerify
     * before a retry.
     */
    private void sendLogoutRequest(boolean showLoading) {
        setPageAction(PageAction.ACTION_PAGE_COMMIT_LOGOUT);
        if (showLoading) {
            mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));
        }
        PassportLogoutApi.requestAccoutLogout(RegisterManager.REQUEST_TYPE_LOGOUT,
                RegisterManager.getInstance().getInspectToken1(), new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }
                        mActivity.dismissLoadingBar();
                        showInspectingPage();
                        // Success moves to the inspecting screen and starts the handler countdown;
                        // reCount then runs obtainCurrentRight for the commit action.
                        mHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        // "P00159" leads to the forbidden page. "G00000" keeps the loading bar up
                        // and moves to second verification, whose callback dismisses it.
                        if ("P00159".equals(error)) {
                            mActivity.dismissLoadingBar();
                            showForbidPage();
                        } else if ("G00000".equals(error)) {
                            // Further verification required.
                            onSecondVerify(mUserPhone, mAreaCode, false);
                        } else {
                            mActivity.dismissLoadingBar();
                            ConfirmDialog.show(mActivity, msg, null);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        mActivity.dismissLoadingBar();
                        Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_net_err));
                    }
                });
    }

    /**
     * Asks the verify center for tokens for the account. On "A00000" it stores the result and sets
     * token1 to the result token. Token2 is the result token when the secondary check is level 2
     * with auth type 3, and the second token otherwise. The help token is cleared so an older
     * slide token is not reused. Every outcome, including a failure, then goes to
     * handleSecondVerify.
     */
    private void onSecondVerify(String account, String dftAreaCode, boolean showLoading) {
        if (showLoading) {
            mActivity.showLoginLoadingBar(null);
        }
        PassportApi.verifyCenterInit(account, dftAreaCode, new ICallback<VerifyCenterInitResult>() {
            @Override
            public void onSuccess(VerifyCenterInitResult result) {
                mActivity.dismissLoadingBar();
                if ("A00000".equals(result.getCode())) {
                    RegisterManager.getInstance().setVerifyInitResult(result);
                    CheckEnvResult secondaryCheckEnvResult = LoginFlow.get().getSecondaryCheckEnvResult();
                    if (secondaryCheckEnvResult != null) {
                        if (secondaryCheckEnvResult.getLevel() == 2 && secondaryCheckEnvResult.getAuth_type() == 3) {
                            RegisterManager.getInstance().setInspectToken2(result.getToken());
                        } else {
                            RegisterManager.getInstance().setInspectToken2(result.getSecodToken());
                        }
                    } else {
                        RegisterManager.getInstance().setInspectToken2(result.getSecodToken());
                    }
                    RegisterManager.getInstance().setInspectToken1(result.getToken());
                    RegisterManager.getInstance().setInspectHelpToken(null);
                    handleSecondVerify();
                } else {
                    handleSecondVerify();
                }
            }

            @Override
            public void onFailed(Object result) {
                mActivity.dismissLoadingBar();
                handleSecondVerify();
            }
        });
    }

    /**
     * Routes on the secondary check level held by LoginFlow: levels 0 and 1 go to
     * onLevel1SecondVerify, 2 picks a method by auth type, and 3 shows the forbidden page. A null
     * result or any other level does nothing.
     */
    private void handleSecondVerify() {
        CheckEnvResult checkEnvResult = LoginFlow.get().getSecondaryCheckEnvResult();
        if (checkEnvResult == null) {
            return;
        }
        switch (checkEnvResult.getLevel()) {
            case 1:
            case 0:
                onLevel1SecondVerify();
                break;
            case 2:
                onLevel2SecondVerify(checkEnvResult.getAuth_type());
                break;
            case 3:
                showForbidPage();
                break;
            default:
                break;
        }
    }

    private void onLevel1SecondVerify() {

    }

    /**
     * Auth types 0, 1, 6 and 7 send an SMS with a loading bar. Types 2, 3 and 9 open the slide
     * check with request codes 101, 100 and 102 when token2 exists, else send an SMS without one.
     * Type 4 uses uplink SMS, 5 email and 8 the forbidden page. The request code picks the
     * follow-up in onActivityResult: for example, type 9 with a token leads to code 102 and then
     * an email code.
     */
    private void onLevel2SecondVerify(int authType) {
        String inspectToken2 = null;
        switch (authType) {
            case 0:
            case 1:
            case 6:
            case 7:
                obtainSMSAndToVerifyPage(true);
                break;
            case 2:
                inspectToken2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken2)) {
                    jumpToSlidePage(mActivity, RequestTypeMapper.getRequestType(getPageAction()),
                            101, this, inspectToken2);
                } else {
                    obtainSMSAndToVerifyPage(false);
                }
                break;
            case 3:
                inspectToken2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken2)) {
                    jumpToSlidePage(mActivity, RequestTypeMapper.getRequestType(getPageAction()),
                            100, this, inspectToken2);
                } else {
                    obtainSMSAndToVerifyPage(false);
                }
                break;
            case 4:
                jumpToUpSmsVerifyPage();
                break;
            case 5:
                // Send email code and verify it.
                obtainEmailCodeAndToVerifyPage(false);
                break;
            case 8:
                showForbidPage();
                break;
            case 9:
                inspectToken2 = RegisterManager.getInstance().getInspectToken2();
                if (!TextUtils.isEmpty(inspectToken2)) {
                    jumpToSlidePage(mActivity, RequestTypeMapper.getRequestType(getPageAction()),
                            102, this, inspectToken2);
                } else {
                    obtainSMSAndToVerifyPage(false);
                }
                break;
            default:

                break;
        }
    }

    /**
     * The request type comes from the current action, and this fragment is the target, so the
     * slide result arrives in onActivityResult with the given request code.
     */
    private void jumpToSlidePage(A_BaseUIPageActivity context, int rtype, int requestCode,
                                 Fragment targetFragment, String requestTokenparam) {
        PassportHelper.toSlideInspection(context, targetFragment, requestCode, requestTokenparam, rtype);
    }

    /**
     * Sends the SMS with token1 and the help token, which is set after a slide check; the callback
     * field decides the next page.
     */
    private void obtainSMSAndToVerifyPage(boolean showLoading) {
        if (showLoading) {
            mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        }
        PassportApi.verifyCenterSendSmsV2(mUserPhone,
                RegisterManager.getInstance().getInspectToken1(),
                RegisterManager.getInstance().getInspectHelpToken(), mAreaCode, callback);
    }

    /**
     * Replaces this page with SMS code entry; the bundle marks the step as second inspection and
     * carries the current action under page_action_vcode.
     */
    private void jumpToVerifySmsCodePage() {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNumber", mUserPhone);
        bundle.putString("areaCode", mAreaCode);
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putBoolean("from_second_inspect", true);
        bundle.putInt("page_action_vcode", getPageAction());
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.VERIFY_SMS_CODE.ordinal(), bundle);
    }

    /**
     * Same bundle as the SMS code page, but it also clears LoginFlow's third-party login flag
     * before switching to uplink SMS verification.
     */
    private void jumpToUpSmsVerifyPage() {
        Bundle up_sms_bundle = new Bundle();
        up_sms_bundle.putString("phoneNumber", mUserPhone);
        up_sms_bundle.putString("areaCode", mAreaCode);
        up_sms_bundle.putBoolean("KEY_INSPECT_FLAG", true);
        up_sms_bundle.putBoolean("from_second_inspect", true);
        up_sms_bundle.putInt("page_action_vcode", getPageAction());
        LoginFlow.get().setThirdpartyLogin(false);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.VERIFY_UP_SMS.ordinal(), up_sms_bundle);
    }

    /**
     * Stores the slide page's "token" extra as the help token used by the next SMS or email send.
     */
    private void obtainSlidePageReturnToken(Intent data) {
        String helpToken = data.getStringExtra("token");
        RegisterManager.getInstance().setInspectHelpToken(helpToken);
    }

    /**
     * Reached from reCount after a closure commit. The page shows the rights screen if the query
     * left rights data in LoginFlow. Otherwise it submits the closure directly, with no new
     * loading bar because the bar was just dismissed.
     */
    private void obtainCurrentRight() {
        mActivity.showLoginLoadingBar(null);
        PassportLogoutApi.queryLogoutConditionResult(new RequestCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                mActivity.dismissLoadingBar();
                boolean isExistRight = LoginFlow.get().getDataJson() != null;
                if (isExistRight) {
                    showInnerTipsLayout(ACCOUT_PAGE_RESULT);
                } else {
                    // no account rights, go logout process.
                    confirmLogout(false);
                }
            }

            @Override
            public void onFailed(String error, String msg) {
                if (!isAdded()) {
                    return;
                }
                mActivity.dismissLoadingBar();
                if ("P00159".equals(error)) {
                    showForbidPage();
                } else {
                    // other error cases, just show error tips dialog.
                    ConfirmDialog.show(mActivity, msg, null);
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_net_err));
            }
        });
    }

    /**
     * Reads "result" and "detail" from the rights data. An empty or missing detail list skips this
     * screen and submits the closure with a loading bar. Result 1 offers quit or continue, and
     * result 0 offers only close. Any other value keeps the layout's default buttons.
     */
    private void showAccoutRightTips(View rightPageLayout) {
        JSONObject dataObj = LoginFlow.get().getDataJson();
        final int result = dataObj.optInt("result");
        JSONArray detailArray = dataObj.optJSONArray("detail");
        if (detailArray == null || detailArray.length() == 0) {
            confirmLogout(true);
            return;
        }
        ImageView tipsImageTv = (ImageView) rightPageLayout.findViewById(R.id.psdk_logout_img_title);
        tipsImageTv.setImageResource(R.drawable.psdk_icon_dialog_warn);
        TextView tipsTv = (TextView) rightPageLayout.findViewById(R.id.psdk_logout_title);
        // Only result 0 gets the cannot-close title; any other value, including 1, uses the
        // closure-with-rights title.
        int textId = result == 0 ? R.string.psdk_inspect_cant_logout : R.string.psdk_inspect_logout_with_right;
        tipsTv.setText(textId);

        List<PassportLogoutAdapter.TipsEntry> tipsList = new ArrayList<PassportLogoutAdapter.TipsEntry>();
        for (int index = 0; index < detailArray.length(); index++) {
            try {
                JSONObject obj = detailArray.getJSONObject(index);
                PassportLogoutAdapter.TipsEntry entry = new PassportLogoutAdapter.TipsEntry();
                entry.title = obj.optString("rights");
                entry.des = obj.optString("desc");
                tipsList.add(entry);
            } catch (JSONException e) {
                PassportLog.d(TAG, e.getMessage());
            }
        }
        buildRecyclerView(tipsList, false);

        TextView btn1Tv = (TextView) rightPageLayout.findViewById(R.id.psdk_logout_1_btn);
        TextView btn2Tv = (TextView) rightPageLayout.findViewById(R.id.psdk_logout_2_btn);
        if (result == 1) {
            btn1Tv.setText(R.string.psdk_cancel_logout);
            btn1Tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // quit logout operation.
                    jumpToPhoneUnderLoginPage();
                }
            });
            btn2Tv.setText(R.string.psdk_con_logout);
            btn2Tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Known of account rights, go on logout process.
                    confirmLogout(true);
                }
            });
        } else if (result == 0) {
            btn2Tv.setVisibility(View.GONE);
            btn1Tv.setText(R.string.psdk_close);
            btn1Tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // quit logout operation.
                    jumpToPhoneUnderLoginPage();
                }
            });
        }
    }

    /**
     * Requires mTipsRv from showInnerTipsLayout. isInnerTips is passed to the adapter: true for
     * the process timeline, false for the rights and submit-result lists.
     */
    private void buildRecyclerView(List<PassportLogoutAdapter.TipsEntry> tipsList, boolean isInnerTips) {
        PassportLogoutAdapter adapter = new PassportLogoutAdapter(mActivity, tipsList, isInnerTips);
        mTipsRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mTipsRv.setAdapter(adapter);
    }

    /**
     * Reuses the unfreeze result screen with the forbidden icon and title.
     */
    private void showForbidPage() {
        showUnfreezeSuccessOrForbiddenPage(true);
    }

    /**
     * Submits the closure. Success shows the submit result, "P00159" shows the forbidden page, and
     * other failures show the server message in a dialog.
     */
    private void confirmLogout(boolean showLoading) {
        if (showLoading) {
            mActivity.showLoginLoadingBar(null);
        }
        PassportLogoutApi.continueLogoutAccout(new RequestCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                mActivity.dismissLoadingBar();
                showInnerTipsLayout(ACTION_PAGE_LOGOUT_SUBMIT_RESULT);
            }

            @Override
            public void onFailed(String error, String msg) {
                if (!isAdded()) {
                    return;
                }
                mActivity.dismissLoadingBar();
                if ("P00159".equals(error)) {
                    showForbidPage();
                } else {
                    // other error cases, just show error tips dialog.
                    ConfirmDialog.show(mActivity, msg, null);
                }
            }

            @Override
            public void onNetworkError() {
                if (!isAdded()) {
                    return;
                }
                mActivity.dismissLoadingBar();
                Passport.basecore().toast(mActivity, mActivity.getString(R.string.psdk_net_err));
            }
        });
    }

    /**
     * Fills the submit result screen: a screenshot button, the apply id and three tip entries, the
     * second carrying the freeze window. With missing or empty logout data it returns right after
     * the header, before the list and before the local sign-out.
     */
    private void showSubmitLogoutResultTips(View logoutResultLayout) {
        ImageView tipsImageTv = (ImageView) logoutResultLayout.findViewById(R.id.psdk_logout_img_title);
        TextView tipsTitleTv = (TextView) logoutResultLayout.findViewById(R.id.psdk_logout_title);
        TextView appidTv = (TextView) logoutResultLayout.findViewById(R.id.psdk_logout_appid);

        TextView btn1Tv = (TextView) logoutResultLayout.findViewById(R.id.psdk_logout_1_btn);
        btn1Tv.setText(R.string.psdk_cut_screen);
        TextView btn2Tv = (TextView) logoutResultLayout.findViewById(R.id.psdk_logout_2_btn);
        btn2Tv.setVisibility(View.GONE);
        btn1Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do cut screen operation, save current screen to photo album.
                saveCurrentScreen();
            }
        });

        tipsImageTv.setImageResource(R.drawable.psdk_set_password_ok);
        tipsTitleTv.setText(R.string.psdk_logout_commit_already);

        List<PassportLogoutAdapter.TipsEntry> tipsList = new ArrayList<>();
        JSONObject dataObj = LoginFlow.get().getDataLogoutJson();
        if (dataObj == null || dataObj.length() == 0) {
            return;
        }
        String applyId = dataObj.optString("applyID");
        JSONObject freeTimeObj = dataObj.optJSONObject("frozen_time");
        // The from and to ends of the freeze window, in seconds, as getStringDate expects.
        long from = freeTimeObj.optLong("from");
        long to = freeTimeObj.optLong("to");
        appidTv.setVisibility(View.VISIBLE);

        appidTv.setText(mActivity.getString(R.string.psdk_logout_appid_num, applyId));

        String tipsTitle1 = mActivity.getString(R.string.psdk_logout_result_title_1);
        String des1 = mActivity.getString(R.string.psdk_logout_result_des_1);
        PassportLogoutAdapter.TipsEntry entry1 = new PassportLogoutAdapter.TipsEntry();
        entry1.title = tipsTitle1;
        entry1.des = des1;
        tipsList.add(entry1);

        // The title is formatted with both ends of the freeze window, each as yyyy-MM-dd HH:mm:ss.
        String tipsTitle2Pre = mActivity.getString(R.string.psdk_logout_freeze_time, getStringDate(from), getStringDate(to));
        String des2 = mActivity.getString(R.string.psdk_logout_result_des_2);
        PassportLogoutAdapter.TipsEntry entry2 = new PassportLogoutAdapter.TipsEntry();
        entry2.title = tipsTitle2Pre;
        entry2.des = des2;
        tipsList.add(entry2);

        String tipsTitle3 = mActivity.getString(R.string.psdk_logout_result_title_3);
        String des3 = mActivity.getString(R.string.psdk_logout_result_des_3);
        PassportLogoutAdapter.TipsEntry entry3 = new PassportLogoutAdapter.TipsEntry();
        entry3.title = tipsTitle3;
        entry3.des = des3;
        tipsList.add(entry3);

        buildRecyclerView(tipsList, false);

        // The local sign-out runs only after the apply id and freeze window are on screen, and the
        // user stays on this page.
        doLogout();
    }

    /**
     * Passes false and LOGOUT_LOGOUT as the user status to the SDK's logout.
     */
    private void doLogout() {
        // Do user logout.
        Passport.logout(false, UserInfo.USER_STATUS.LOGOUT_LOGOUT);
    }

    /**
     * Converts server seconds to milliseconds and formats them in the default time zone. For
     * example, 1000 becomes a Date of 1,000,000 ms.
     */
    private String getStringDate(long time) {
        Date date = new Date(time * 1000);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(date);
    }

    /**
     * Asks for external storage write permission before taking the screenshot. A plain denial,
     * where grant is false, does nothing.
     */
    private void saveCurrentScreen() {
        // The never-ask-again path only shows a toast.
        mActivity.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PassportConstants.REQUEST_PREMISSION_LOGOUT_WRITE, new AccountBaseActivity.IPermissionCallBack() {
                    @Override
                    public void onRequestPermissionsResult(String permission, boolean grant, boolean ifHasAlwaysDeniedPermission) {
                        if (grant) {
                            saveCurrentScreenToPhoto(mActivity);
                        }
                    }

                    @Override
                    public void onNeverAskAgainChecked(boolean hasCallWithEmptyPermissionArray, boolean ifHasAlwaysDeniedPermission) {
                        Passport.basecore().toast(mActivity, R.string.psdk_not_have_write_right);
                    }
                });
    }

    /**
     * Captures the activity's screen; a null bitmap gets the failure toast instead of a save.
     */
    private void saveCurrentScreenToPhoto(Activity activity) {
        Bitmap bitmap = PsdkUtils.screenShot(activity, true);
        if (bitmap != null) {
            savePhotoToAlbum(activity, bitmap);
        } else {
            Passport.basecore().toast(activity, activity.getString(R.string.psdk_save_photo_to_album_fail));
        }
    }

    /**
     * The image title is the current time as yyyyMMdd_HHmmss plus ".jpg". insertImage returns null
     * when the save fails, which picks the failure toast.
     */
    private void savePhotoToAlbum(Activity activity, Bitmap bitmap) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String url = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, formatter.format(new Date()) + ".jpg", null);
        int msgId = url != null ? R.string.psdk_save_photo_to_album_success : R.string.psdk_save_photo_to_album_fail;
        Passport.basecore().toast(activity, activity.getString(msgId));
    }

    /**
     * Receives the email code send result. Success opens email code entry, and failures add the
     * code to the pingback and show it in a dialog.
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
        public void onFailed(String error, String msg) {
            if (!isAdded()) {
                return;
            }
            mActivity.dismissLoadingBar();
            PassportPingback.append(getRpage(), error);
            ConfirmDialog.show(mActivity, msg, error, getRpage());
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

    /**
     * Sends the email code using token1 and the help token; sendEmailCodeCallback decides the next
     * page.
     */
    private void obtainEmailCodeAndToVerifyPage(boolean showLoading) {
        if (showLoading) {
            mActivity.showLoginLoadingBar(mActivity.getString(R.string.psdk_loading_wait));
        }
        PassportApi.verifyCenterSendEmailCode(RegisterManager.getInstance().getInspectToken1(),
                RegisterManager.getInstance().getInspectHelpToken(),
                sendEmailCodeCallback);
    }

    /**
     * Like the SMS bundle but it also carries the email from initDate, which is null on the query
     * path.
     */
    private void jumpToEmailCodeVeifyPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_INSPECT_FLAG", true);
        bundle.putString("phoneNumber", mUserPhone);
        bundle.putString("areaCode", mAreaCode);
        bundle.putString("email", mUserEmail);
        bundle.putInt("page_action_vcode", getPageAction());
        bundle.putBoolean("from_second_inspect", true);
        mActivity.replaceUIPage(PhoneAccountActivity.UiId.VERIFY_EMAIL_CODE.ordinal(), bundle);
    }

    /**
     * Continues only on RESULT_OK with data and stores the slide's help token. Code 100 reissues
     * the current action, 101 sends an SMS and 102 sends an email code. Other codes only keep the
     * token.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        // Get slide's help token first, if has.
        String helpToken = data.getStringExtra("token");
        RegisterManager.getInstance().setInspectHelpToken(helpToken);
        obtainSlidePageReturnToken(data);
        switch (requestCode) {
            case 100:
                handleDirectRequest(getPageAction());
                break;
            case 101:
                obtainSMSAndToVerifyPage(true);
                break;
            case 102:
                obtainEmailCodeAndToVerifyPage(true);
                break;
            default:
                break;
        }
    }

    private int getPageAction() {
        return this.mCurPageAction;
    }

    private void setPageAction(int pageAction) {
        this.mCurPageAction = pageAction;
    }

    /**
     * Does nothing while hidden or before the inspecting screen exists; the query path never
     * inflates the progress bar.
     */
    @Override
    public void countDown(int count) {
        if (isHidden() || mProgressBar == null) {
            return;
        }
        mProgressBar.setProgress(MAX_PROCESS - count);
    }

    /**
     * Stops the countdown, then continues by action: a commit queries closure rights, while cancel
     * and query repeat their request. Without an action nothing follows.
     */
    @Override
    public void reCount() {
        mHandler.removeMessages(1);
        switch (getPageAction()) {
            case PageAction.ACTION_PAGE_COMMIT_LOGOUT:
                obtainCurrentRight();
                break;
            case PageAction.ACTION_PAGE_CANCEL_LOGOUT:
                requestUnfreezeLogout();
                break;
            case PageAction.ACTION_PAGE_QUERY_LOGOUT_PROCESS:
                queryLogoutProcess();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing a field fires its TextWatcher, which hides the delete icon and disables both
     * buttons.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.psdk_iv_appid_del) {
            mApplyIdEt.setText(null);
        } else if (id == R.id.psdk_iv_username_del) {
            mUserNameEt.setText(null);
        } else if (id == R.id.psdk_query_process_tv) {
            queryLogoutProcess();
        } else if (id == R.id.psdk_unfreeze_logout_tv) {
            requestUnfreezeLogout();
        } else if (id == R.id.psdk_logout_result_close) {
            // Close the result page.
            jumpToPhoneUnderLoginPage();
        }
    }

    /**
     * Finishes the hosting activity, closing every page it holds, not only this one.
     */
    private void jumpToPhoneUnderLoginPage() {
        mActivity.finish();
    }

    /**
     * The action is set before RequestTypeMapper reads it, so the request type matches a process
     * query. The apply id and phone come from the form inputs.
     */
    private void queryLogoutProcess() {
        mActivity.showLoginLoadingBar(null);
        PassportHelper.hideSoftkeyboard(mActivity);
        setPageAction(PageAction.ACTION_PAGE_QUERY_LOGOUT_PROCESS);
        String token = RegisterManager.getInstance().getInspectToken1();
        PassportLogoutApi.queryLogoutAccoutProcess(mApplyId, mUserPhone,
                RequestTypeMapper.getRequestType(getPageAction()), token, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }
                        mActivity.dismissLoadingBar();
                        // Show query result
                        showInnerTipsLayout(ACTION_PAGE_LOGOUT_PROCESS);
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        // Same split as the closure request, except that other errors appear as a
                        // toast rather than a dialog.
                        if ("P00159".equals(error)) {
                            mActivity.dismissLoadingBar();
                            showForbidPage();
                        } else if ("G00000".equals(error)) {
                            // Further verification required.
                            onSecondVerify(mUserPhone, mAreaCode, false);
                        } else {
                            mActivity.dismissLoadingBar();
                            Passport.basecore().toast(mActivity, msg);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        mActivity.dismissLoadingBar();
                        Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
    }

    /**
     * Sends the unfreeze for the entered apply id and phone, with the request type of the cancel
     * action set just before. Success shows the unfreeze result, and "G00000" starts second
     * verification.
     */
    private void requestUnfreezeLogout() {
        setPageAction(PageAction.ACTION_PAGE_CANCEL_LOGOUT);
        PassportHelper.hideSoftkeyboard(mActivity);
        mActivity.showLoginLoadingBar(null);
        String token = RegisterManager.getInstance().getInspectToken1();
        PassportLogoutApi.cancelCloseAccout(mApplyId, mUserPhone,
                RequestTypeMapper.getRequestType(getPageAction()), token, new RequestCallback() {
                    @Override
                    public void onSuccess() {
                        if (!isAdded()) {
                            return;
                        }
                        mActivity.dismissLoadingBar();
                        showUnfreezeSuccessPage();
                    }

                    @Override
                    public void onFailed(String error, String msg) {
                        if (!isAdded()) {
                            return;
                        }
                        mActivity.dismissLoadingBar();
                        if ("P00159".equals(error)) {
                            mActivity.dismissLoadingBar();
                            showForbidPage();
                        } else if ("G00000".equals(error)) {
                            // Further verification required.
                            onSecondVerify(mUserPhone, mAreaCode, false);
                        } else {
                            mActivity.dismissLoadingBar();
                            ConfirmDialog.show(mActivity, msg, null);
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        if (!isAdded()) {
                            return;
                        }
                        mActivity.dismissLoadingBar();
                        Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
                    }
                });
    }

    private void showUnfreezeSuccessPage() {
        showUnfreezeSuccessOrForbiddenPage(false);
    }

    /**
     * Hides the other screens and inflates the result stub, choosing icon and title by
     * isForbidden. The close button goes through onClick to finish the activity. It runs at most
     * once per view because it inflates without a parent check.
     */
    private void showUnfreezeSuccessOrForbiddenPage(boolean isForbidden) {
        mPrepareLogoutTipsVs.setVisibility(View.GONE);
        mInspectingVs.setVisibility(View.GONE);
        mQueryLogoutOrUnfreezeVs.setVisibility(View.GONE);
        View unfreezeResultView = mUnfreezeResultVs.inflate();
        TextView closeTv = (TextView) unfreezeResultView.findViewById(R.id.psdk_logout_result_close);
        closeTv.setEnabled(true);
        closeTv.setOnClickListener(this);
        ImageView titleImageView = (ImageView) unfreezeResultView.findViewById(R.id.psdk_logout_result_title_iv);
        TextView titleTv = (TextView) unfreezeResultView.findViewById(R.id.psdk_logout_result_title_tv);
        int imgResourceId = isForbidden ? R.drawable.psdk_icon_inspect_level3 : R.drawable.psdk_set_password_ok;
        titleImageView.setImageResource(imgResourceId);
        int titleTextId = isForbidden ? R.string.psdk_inspect_pwd_level3 : R.string.psdk_accout_unfreeze_success;
        titleTv.setText(titleTextId);
    }

    /**
     * Request actions stored in mCurPageAction and passed to RequestTypeMapper and the verify-page
     * bundles; 15 commits a closure, 16 unfreezes, 17 queries progress.
     */
    private static class PageAction {
        private static final int ACTION_PAGE_COMMIT_LOGOUT = 15;
        private static final int ACTION_PAGE_CANCEL_LOGOUT = 16;
        private static final int ACTION_PAGE_QUERY_LOGOUT_PROCESS = 17;
    }

}
