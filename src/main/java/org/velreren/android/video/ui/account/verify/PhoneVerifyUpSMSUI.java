/*
 * Runs a phone-verification page in which the user sends an SMS from their own phone and the
 * server confirms it arrived. It first fetches a service number, message text and up-token, either
 * from the verify center (inspect flow) or from getUpSmsInfo, and shows them. After the user
 * confirms sending, checkSmsStatus either calls the verify center directly, or starts a TimerTask
 * that polls checkUpSmsStatus every 5 seconds; results cross from the timer thread to the UI
 * thread through SMSHandler. page_action_upsms then picks what follows: SMS-code verification,
 * device verification, login or register by auth cookie, or an inspect-flow page jump. Failures
 * show dialogs or an error pane whose tap reruns initData.
 */
package org.velreren.android.video.ui.account.verify;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportApi;
import com.iqiyi.passportsdk.bean.VerifyCenterInitResult;
import com.iqiyi.passportsdk.bean.VerifyPhoneResult;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.register.LoginOrRegisterCallback;
import com.iqiyi.passportsdk.register.RegisterManager;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PassportPingback;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.base.AccountBaseUIPage;
import org.velreren.android.video.ui.account.dialog.ConfirmDialog;
import org.velreren.android.video.ui.account.dialog.CountdownDialog;
import org.velreren.android.video.ui.account.dialog.LoadingProgressDialog;
import org.velreren.android.video.ui.account.dialog.ProblemsDialog;
import org.velreren.android.video.ui.account.inspection.InspectBizUtils;
import org.velreren.android.video.ui.account.util.FormatStringUtils;
import org.velreren.android.video.ui.account.util.PassportHelper;
import org.velreren.android.video.ui.account.util.RequestTypeMapper;

/**
 * One onClick handles the error pane, the send button, the check button and the end tip; all four
 * are registered in onViewCreated.
 */
public class PhoneVerifyUpSMSUI extends AccountBaseUIPage implements View.OnClickListener {
	/**
	 * Used as the log tag and returned from getPageTag.
	 */
	public static final String PAGE_TAG = "PhoneVerifyUpSMSUI";

	private RelativeLayout mMainLayout;
	private RelativeLayout mErrorLayout;
	private TextView mSendMessageContent;
	private TextView mSendMessageContent2;
	private TextView mSendMessageContent3;
	private TextView mSendMessage;
	private TextView mCheckMessage;
	private TextView sms_end_tip;

	private String mAreaCode;
	private String mPhoneNumber;
	private String mAuthCookie;
	private String mAuthCode;
	private String mServiceNum;
	private String mContent;
	private String mUpToken;

	private LoadingProgressDialog mLoadingBar;
	private SMSHandler mHandler;
	private Timer mTimer;
	private TimerTask mTimerTask;
	private CountdownDialog mCountdownDialog;

	/**
	 * Number of polls in one checking round before it is reported as failed; initData lowers it to
	 * 5 for the inspect flow.
	 */
	private int mCountSum = 6;
	/**
	 * Reset to 0 at the start of each polling round and incremented on the Timer thread by each
	 * run of the task.
	 */
	private int mCountNum = 0;
	/**
	 * Set once the SMS intent resolves, and consumed by onResume so that checking starts when the
	 * user comes back from the messaging app.
	 */
	private boolean mHaveSentMessage = false;
	/**
	 * Guards a polling round: checkSmsStatus will not schedule a second task while it is true.
	 * Both the timer task and the poll callback test and clear it under synchronized(this), so
	 * only one of SUCCESS or FAIL is posted per round.
	 */
	private boolean mIsTimerTaskRunning = false;

	/**
	 * 进入本页面的场景值，决定校验成功后的流程。
	 * 部分场景值如下：
	 * 	2 绑定手机
	 * 	6 修改主设备
	 * 	7 更改手机号码
	 * 	8/11 修改密码
	 * 	9 完善手机号码
	 * 	15/16/17 注销账号
	 */
	private int page_action_upsms;
	private boolean isInspectFlow; //是账号异常二次校验流程
	private String mEmail;
	private boolean isFromSeconInspect; // 是否二次校验进入
	/**
	 * Built lazily by showProblemsDialog and reused on later taps.
	 */
	private ProblemsDialog problemsDialog;

	@Override
	protected int getContentLayoutId() {
		return R.layout.psdk_sms_send_message;
	}

	@Override
	public void onViewCreated(View contentView, Bundle savedInstanceState) {
		super.onViewCreated(contentView, savedInstanceState);
		mMainLayout = (RelativeLayout) contentView.findViewById(R.id.sms_main_layout);
		mErrorLayout = (RelativeLayout) contentView.findViewById(R.id.sms_error_layout);
		mSendMessageContent = (TextView) contentView.findViewById(R.id.sms_bind_phone_number);
		mSendMessageContent2 = (TextView) contentView.findViewById(R.id.sms_bind_phone_number2);
		mSendMessageContent3 = (TextView) contentView.findViewById(R.id.sms_bind_phone_number3);
		mSendMessage = (TextView) contentView.findViewById(R.id.sms_bind_phone_send);
		mCheckMessage = (TextView) contentView.findViewById(R.id.sms_bind_phone_check);
		sms_end_tip = (TextView) contentView.findViewById(R.id.sms_end_tip);

		mErrorLayout.setOnClickListener(this);
		mSendMessage.setOnClickListener(this);
		mCheckMessage.setOnClickListener(this);
		sms_end_tip.setOnClickListener(this);

		// On a fresh start, values come from the activity's transform object; after recreation
		// they come from the keys written in onSaveInstanceState. initData then reads the
		// transform Bundle again, so its values win whenever it is present.
		if (savedInstanceState == null) {
			getTransformData();
		} else {
			this.mAreaCode = savedInstanceState.getString("areaCode", "");
			this.mPhoneNumber = savedInstanceState.getString("phoneNumber", "");
			this.isInspectFlow = savedInstanceState.getBoolean("KEY_INSPECT_FLAG", false);
			this.page_action_upsms = savedInstanceState.getInt("page_action_vcode");
			this.mEmail = savedInstanceState.getString("email");
			this.isFromSeconInspect = savedInstanceState.getBoolean("from_second_inspect");
		}

		// initData starts the content request; init then creates the handler, timer and dialogs
		// that the later check and send steps rely on.
		initData();
		init();
		onUICreated();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys and types match the reads in onViewCreated and getTransformData, so a
		// recreated page resumes with the same phone and scene.
		outState.putString("areaCode", this.mAreaCode);
		outState.putString("phoneNumber", this.mPhoneNumber);
		outState.putBoolean("KEY_INSPECT_FLAG", this.isInspectFlow);
		outState.putInt("page_action_vcode", this.page_action_upsms);
		outState.putString("email", this.mEmail);
		outState.putBoolean("from_second_inspect", this.isFromSeconInspect);
	}

	/**
	 * 根据场景值生成rpage，完善手机号码时按上游登录方式区分：
     * 第三方登录，密码登录，手机登录
	 */
	@Override
	protected String getRpage() {
		// Example: with page_action_upsms 9 after a password login, the result is
		// "al_verification_upsms"; any value not listed keeps "upsms".
		String rpage = "upsms";
		if(page_action_upsms == 3){
			rpage = "psprt_xsbupsms";
		}else if(page_action_upsms == 10){
			rpage =  "al_hriskupsms";
		}else if(page_action_upsms == 4){
			rpage = "sl_upsms";
		}else if(page_action_upsms == 9){
			if(LoginFlow.get().isThirdpartyLogin()){ //第三的
				rpage = "ol_verification_" + rpage;
			}else if(LoginFlow.get().isPwdLogin()) { //密码
				rpage = "al_verification_" + rpage;
			} else { //手机
				rpage = "verification_" + rpage;
			}
		}
		return rpage;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before checking, so a later resume without a new send does not start
		// another round.
		if (mHaveSentMessage) {
			mHaveSentMessage = false;
			checkSmsStatus();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the Timer stops further polls. purge drops the cancelled tasks. Setting the
		// field to null marks the timer as gone.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		if (mCountdownDialog != null && mCountdownDialog.isShowing()) {
			mCountdownDialog.dismiss();
		}
		if (mLoadingBar != null && mLoadingBar.isShowing()) {
			mLoadingBar.dismiss();
		}
	}

	/**
	 * Reads the page inputs only when the transform object is a Bundle. Otherwise the fields keep
	 * their current values; the area code and phone default to "" when their keys are absent.
	 */
	private void getTransformData() {

		Object transformData = this.mActivity.getTransformData();
		if ((transformData != null) && ((transformData instanceof Bundle))) {
			Bundle args = (Bundle) transformData;
			this.mAreaCode = args.getString("areaCode", "");
			this.mPhoneNumber = args.getString("phoneNumber", "");
			this.isInspectFlow = args.getBoolean("KEY_INSPECT_FLAG", false);
			this.page_action_upsms = args.getInt("page_action_vcode");
			this.mEmail = args.getString("email");
			this.isFromSeconInspect = args.getBoolean("from_second_inspect");
		}
	}

	private void initData() {
		// Missing keys give null strings here rather than "", and the emptiness check below treats
		// null and empty alike.
		Bundle data = (Bundle) this.mActivity.getTransformData();
		if ((data != null)) {
			this.mAreaCode = data.getString("areaCode");
			this.mPhoneNumber = data.getString("phoneNumber");
			this.page_action_upsms = data.getInt("page_action_vcode");
			this.isInspectFlow = data.getBoolean("KEY_INSPECT_FLAG");
			this.isFromSeconInspect = data.getBoolean("from_second_inspect");
		}
		// Nothing can be requested without both area code and phone, so the error pane is shown;
		// tapping it calls initData again.
		if (PsdkUtils.isEmpty(this.mAreaCode) || PsdkUtils.isEmpty(this.mPhoneNumber)) {
			showErrorPager();
			return;
		}

		// getString and the activity need an attached fragment, so a detached page stops before
		// showing the loading bar.
		if (!isAdded()) {
			return;
		}
		this.mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));

		// Handler for the non-inspect path. It counts as success only when code equals "A00000"
		// and data yields a non-empty serviceNum, content and upToken; every other outcome shows
		// the error pane. Each path that runs while attached dismisses the loading bar.
		ICallback<JSONObject> upSmsCallback = new ICallback<JSONObject>() {

			@Override
			public void onSuccess(JSONObject obj) {
				if (!isAdded()) {
					return;
				}
				// A JSONException on "data" is only logged and leaves data null. The three fields
				// then keep whatever they already hold, and the emptiness check decides.
				if ((obj != null) && ("A00000".equals(obj.optString("code")))) {
					JSONObject data = null;
					try {
						data = obj.getJSONObject("data");
					} catch (JSONException e) {
						PassportLog.d(PAGE_TAG, "getJSONObject:%s", e.getMessage());
					}

					if (data != null) {
						PhoneVerifyUpSMSUI.this.mServiceNum = data.optString("serviceNum");
						PhoneVerifyUpSMSUI.this.mContent = data.optString("content");
						PhoneVerifyUpSMSUI.this.mUpToken = data.optString("upToken");
					}

					if (PsdkUtils.isEmpty(PhoneVerifyUpSMSUI.this.mServiceNum)
							|| PsdkUtils.isEmpty(PhoneVerifyUpSMSUI.this.mContent)
							|| PsdkUtils.isEmpty(PhoneVerifyUpSMSUI.this.mUpToken)) {
						showErrorPager();
						PhoneVerifyUpSMSUI.this.mActivity.dismissLoadingBar();
						return;
					}
					showSuccessPager();
				} else {
					showErrorPager();
				}
				PhoneVerifyUpSMSUI.this.mActivity.dismissLoadingBar();
			}

			@Override
			public void onFailed(Object obj) {
				if (!isAdded()) {
					return;
				}
				showErrorPager();
				PhoneVerifyUpSMSUI.this.mActivity.dismissLoadingBar();
			}
		};
		// 判断是否账号异常二次校验流程
		if (this.isInspectFlow) {
			// Sets the polling limit for the inspect flow, before the verify-center request is
			// made.
			this.mCountSum = 5;
			// The verify center returns the same three values in a typed result, and they are
			// checked with the same rule as the JSON path.
			PassportApi.verifyCenterInit(this.mPhoneNumber, this.mAreaCode, new ICallback<VerifyCenterInitResult>() {
				@Override
				public void onSuccess(VerifyCenterInitResult obj) {
					if (!isAdded()) {
						return;
					}
					PhoneVerifyUpSMSUI.this.mServiceNum = obj.getServiceNum();
					PhoneVerifyUpSMSUI.this.mContent = obj.getContent();
					PhoneVerifyUpSMSUI.this.mUpToken = obj.getToken();

					if (PsdkUtils.isEmpty(PhoneVerifyUpSMSUI.this.mServiceNum)
							|| PsdkUtils.isEmpty(PhoneVerifyUpSMSUI.this.mContent)
							|| PsdkUtils.isEmpty(PhoneVerifyUpSMSUI.this.mUpToken)) {
						showErrorPager();
						PhoneVerifyUpSMSUI.this.mActivity.dismissLoadingBar();
						return;
					}
					showSuccessPager();
					PhoneVerifyUpSMSUI.this.mActivity.dismissLoadingBar();
				}

				@Override
				public void onFailed(Object obj) {
					if (!isAdded()) {
						return;
					}
					showErrorPager();
					PhoneVerifyUpSMSUI.this.mActivity.dismissLoadingBar();
				}
			});
		} else {
			// The request type comes from page_action_upsms through RequestTypeMapper.
			PassportApi.getUpSmsInfo(getRequestType(), this.mPhoneNumber, this.mAreaCode, upSmsCallback);
		}
	}

	private void init() {
		// The Handler is created in onViewCreated on the main thread, so messages sent from the
		// Timer thread are handled on the UI thread.
		mHandler = new SMSHandler(this);
		// One Timer serves the whole page; each polling round schedules a new TimerTask on it.
		mTimer = new Timer();
		initLoadingDialog();
	}

	private void initLoadingDialog() {
		mLoadingBar = new LoadingProgressDialog(mActivity);
		mLoadingBar.getWindow().setGravity(Gravity.CENTER);
		mLoadingBar.setProgressStyle(android.R.attr.progressBarStyleSmall);
		mLoadingBar.setIsLoginStyle(true);
		mLoadingBar.setMessage(getString(R.string.psdk_sms_checking_message));
		mLoadingBar.setIndeterminate(true);
		mLoadingBar.setCancelable(false);
		mLoadingBar.setCanceledOnTouchOutside(false);
		// Returning true consumes every key, including back. Together with the non-cancelable
		// settings, the user cannot close the checking dialog.
		mLoadingBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		mLoadingBar.setDisplayedText(getString(R.string.psdk_sms_checking_message));

		// This dialog is shown for the length of a non-inspect polling round and dismissed on
		// success or failure.
		mCountdownDialog = new CountdownDialog(mActivity);
		mCountdownDialog.setCountdownNum(30);
		mCountdownDialog.setTipsText(getString(R.string.psdk_sms_checking_message_countdown));
	}

	private String getFormatPhone() {
		return FormatStringUtils.getFormatNumber(mAreaCode, mPhoneNumber);
	}

	/**
	 * Switches from the error pane to the main pane and fills in the formatted phone, the SMS body
	 * and the service number.
	 */
	private void showSuccessPager() {
		mMainLayout.setVisibility(View.VISIBLE);
		mErrorLayout.setVisibility(View.GONE);

		String phone = getFormatPhone();
		// Each format string takes one argument and is rendered through Html.fromHtml, so the
		// resource text can carry markup.
		String sms = String.format(getString(R.string.psdk_sms_bind_phone_number), phone);
		String upMessage = String.format(getString(R.string.psdk_sms_bind_phone_number2), mContent);
		String upNum = String.format(getString(R.string.psdk_sms_bind_phone_number3), mServiceNum);

		mSendMessageContent.setText(Html.fromHtml(sms));
		mSendMessageContent2.setText(Html.fromHtml(upMessage));
		mSendMessageContent3.setText(Html.fromHtml(upNum));
	}

	private void showErrorPager() {
		mErrorLayout.setVisibility(View.VISIBLE);
		mMainLayout.setVisibility(View.GONE);
	}

	private void checkSmsStatus() {
		if (this.isInspectFlow) { // 账号二次校验流程，直接调用校验中心验证
			doInitpageAction();
		} else {
			// A fresh TimerTask is made for each round, because a TimerTask that was cancelled or
			// already scheduled cannot be scheduled again. A delay of 0 with a period of 5000 ms
			// polls at once and then every 5 seconds.
			if (!mIsTimerTaskRunning) {
				mCountdownDialog.show();
				mCountNum = 0;
				initTimerTask();
				mIsTimerTaskRunning = true;
				// Example with mCountSum 6: runs at 0, 5, 10, 15, 20 and 25 s raise mCountNum to
				// 1–6 and poll. The run at 30 s makes it 7, which is over 6, so FAIL is posted.
				mTimer.schedule(mTimerTask, 0, 5000);
			}
		}
	}

	private void doInitpageAction() {
		if (!isAdded()) {
			return;
		}
		this.mActivity.showLoginLoadingBar(getString(R.string.psdk_loading_wait));

		// Both success and server failure continue into handleSuccessInspectVerify; only a network
		// error stops, with a toast and the loading bar dismissed.
		RequestCallback requestCb = new RequestCallback() {

			@Override
			public void onSuccess() {
				handleSuccessInspectVerify();
			}

			@Override
			public void onFailed(String code, String errorMessage) {
				/**
				 * 做兼容，即使发生错误，也继续后续流程
				 */
				handleSuccessInspectVerify();
			}

			@Override
			public void onNetworkError() {
				Passport.basecore().toast(mActivity, R.string.psdk_tips_network_fail_and_try);
				mActivity.dismissLoadingBar();
			}
		};
		// The phone number is encrypted before it is sent to the verify center.
		PassportApi.verifyCenterVerify(PsdkEncrypt.encrypt(this.mPhoneNumber), requestCb);
	}

	/**
	 * Reached from SMSHandler on SUCCESS, after requestAuthCode has stored mAuthCode. Scene 9
	 * (complete the phone number) verifies the SMS code, scene 3 verifies the device, and every
	 * other scene logs in or registers.
	 */
	public void onSendMessageSuccess() {
		if (mCountdownDialog != null) {
			mCountdownDialog.dismiss();
		}

		if (this.page_action_upsms == 9) {
			verifySmsCode();
		} else if (this.page_action_upsms == 3) {
			verifyDeviceAndLogin();
		} else {
			requestAuthCookie();
		}
	}

	private void verifyDeviceAndLogin() {
		if (mLoadingBar != null) {
			mLoadingBar.show();
		}
		// Uses the shared callback field, so success finishes the activity and failure follows the
		// same failure path as the login flow.
		RegisterManager.getInstance().verifyDeviceAndLogin(this.mAreaCode, this.mPhoneNumber,
				this.mAuthCode, new RequestCallback() {
					@Override
					public void onSuccess() {
						callback.onSuccess();
					}

					@Override
					public void onFailed(String code, String errorMessage) {
						callback.onFailed(code, errorMessage);
					}

					@Override
					public void onNetworkError() {
						callback.onNetworkError();
					}
				});
	}

	private void verifySmsCode() {
		if (this.mLoadingBar != null) {
			this.mLoadingBar.show();
		}
		// Note the argument order here: area code, then auth code, then phone. Failures are
		// handled by VerificationRequsetCb; success moves on to handleVerifyPhone.
		RegisterManager.getInstance().verifySmsCode(this.mAreaCode, this.mAuthCode, this.mPhoneNumber,
				getRequestType(), new VerificationRequsetCb() {
					@Override
					public void onSuccess() {
						handleVerifyPhone();
					}
				});
	}

	private void dismissLoading() {
		if (mCountdownDialog != null) {
			mCountdownDialog.dismiss();
		}
		if (mLoadingBar != null) {
			mLoadingBar.dismiss();
		}
	}

	/**
	 * code is null when SMSHandler reports a timeout or an unknown message, which leads to the
	 * generic dialog.
	 */
	public void onSendMessageFail(final String code) {
		dismissLoading();
		if (!TextUtils.isEmpty(code) && (code.startsWith("P00182") || (code.startsWith("P00180")))) {
			// The text after '#' is shown. If there is no '#', indexOf gives -1 and substring(0)
			// shows the whole code; for example, "P00182#abc" shows "abc".
			int index = code.indexOf("#");
			ConfirmDialog.showWhenRemoteSwiterOff(mActivity, code.substring(index + 1), null);
		} else {
			ConfirmDialog.showConsumeBackKey(mActivity, getString(R.string.psdk_sms_check_fail_tips),
					getString(R.string.psdk_btn_OK), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Clearing the selected state unlocks both buttons, which act as
							// one-shot latches in onClick. initData then fetches fresh content and
							// a new up-token.
							mSendMessage.setSelected(false);
							mCheckMessage.setSelected(false);

							if (code != null) {
								PassportPingback.append(getRpage(), code, "1/1");
							}

							initData();
						}
					});
		}

	}

	/**
	 * The task runs on the Timer thread and shares mCountNum, mIsTimerTaskRunning and mHandler
	 * with the UI thread.
	 */
	public void initTimerTask() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {

				PhoneVerifyUpSMSUI.this.mCountNum += 1;
				if (PhoneVerifyUpSMSUI.this.mCountNum > mCountSum) {
					// Uses the same lock as requestAuthCode's success callback. Whichever clears
					// the flag first posts its message, and the other finds it false and does
					// nothing.
					synchronized (PhoneVerifyUpSMSUI.this) {
						if (PhoneVerifyUpSMSUI.this.mIsTimerTaskRunning) {
							Message msg = new Message();
							msg.what = SMSHandler.FAIL;
							PhoneVerifyUpSMSUI.this.mHandler.sendMessage(msg);
							// Cancels only this task; the Timer itself stays usable for the next
							// round.
							cancel();
							PhoneVerifyUpSMSUI.this.mIsTimerTaskRunning = false;
							PassportLog.d(PAGE_TAG, "check message finish");
						}
					}
				} else {
					PassportLog.d(PAGE_TAG, "check message");
					// The poll is asynchronous, so its answer can arrive after later runs. The
					// flag check in its callback keeps a late answer from posting after the round
					// has ended.
					requestAuthCode();
				}
			}
		};
	}

	private void requestAuthCode() {
		// The request type is sent as a string and the phone is encrypted. The string returned on
		// success becomes mAuthCode, which the later verify, login and bind calls send.
		PassportApi.checkUpSmsStatus("" + getRequestType(), PsdkEncrypt.encrypt(this.mPhoneNumber), this.mAreaCode, "1",
				this.mUpToken, new ICallback<String>() {
					@Override
					public void onSuccess(String obj) {
						synchronized (PhoneVerifyUpSMSUI.this) {
							if (PhoneVerifyUpSMSUI.this.mIsTimerTaskRunning) {
								PhoneVerifyUpSMSUI.this.mAuthCode = obj;

								Message msg = new Message();
								msg.what = SMSHandler.SUCCESS;
								PhoneVerifyUpSMSUI.this.mHandler.sendMessage(msg);

								// Stops further polls as soon as the server confirms the message;
								// nulling the field drops the finished task.
								PhoneVerifyUpSMSUI.this.mTimerTask.cancel();
								PhoneVerifyUpSMSUI.this.mTimerTask = null;
								PhoneVerifyUpSMSUI.this.mIsTimerTaskRunning = false;
								PassportLog.d(PAGE_TAG, "check message success");
							}
						}
					}

					@Override
					public void onFailed(Object obj) {
						// A failed poll is only logged; the next timer run polls again until the
						// count limit is reached.
						PassportLog.d(PAGE_TAG, "check message fail");
					}
				});
	}

	/**
	 * Chooses the next step by scene: 8 or 11 open the modify-password page, 6 goes through
	 * setOrChangeMainDevice, 7 or 2 go to change or bind phone, and 15, 16 or 17 open the logout
	 * page. Any other value takes no branch.
	 */
	private void handleSuccessInspectVerify() {
		// 修改密码流程，进入修改密码页
		if (this.page_action_upsms == 8
				|| this.page_action_upsms == 11) {
			mActivity.dismissLoadingBar();
			jumpToModifyPwdPage();
		} else if (this.page_action_upsms == 6) {
			InspectBizUtils.setOrChangeMainDevice(this.mActivity, this.page_action_upsms, mPhoneNumber,
					mAreaCode, mEmail, false, getRpage());
		} else if (this.page_action_upsms == 7
				|| this.page_action_upsms == 2) {
			if (isFromSeconInspect) { //二次验证进入
				InspectBizUtils.tryToBindOrChangePhoneNum(this.mActivity, this.mPhoneNumber, this.mAreaCode,
						this.page_action_upsms, false, getRpage());
			} else {
				mActivity.dismissLoadingBar();
				if (this.page_action_upsms == 7) {
					jumpToChangePhoneNumPage();
				} else if (this.page_action_upsms == 2) {
					jumpToBindPhoneNumPage();
				}
			}
		} else if (this.page_action_upsms == 15
				|| this.page_action_upsms == 17
				|| this.page_action_upsms == 16) {
			openLogoutPage(this.page_action_upsms);
		}
	}

	/**
	 * The parameter shadows the field of the same name. The logout page is told it was reached by
	 * second inspection.
	 */
	private void openLogoutPage(int page_action_upsms) {
		Bundle b = new Bundle();
		b.putBoolean("from_second_inspect", true);
		b.putInt("page_action_vcode", page_action_upsms);
		this.mActivity.replaceUIPage(PhoneAccountActivity.UiId.ACCOUNT_LOGOUT_PAGE.ordinal(), true, b);
	}

	private void jumpToBindPhoneNumPage() {
		// Uses the same bundle keys this page reads, with KEY_INSPECT_FLAG forced true and the
		// scene fixed to 2.
		Bundle b = new Bundle();
		b.putInt("page_action_vcode", 2);
		b.putBoolean("KEY_INSPECT_FLAG", true);
		this.mActivity.openUIPage(PhoneAccountActivity.UiId.BIND_PHONE_NUMBER.ordinal(), b);
	}

	private void jumpToChangePhoneNumPage() {
		// Same key scheme as the bind page, with the scene fixed to 7.
		Bundle bundle = new Bundle();
		bundle.putBoolean("KEY_INSPECT_FLAG", true);
		bundle.putInt("page_action_vcode", 7);
		this.mActivity.replaceUIPage(PhoneAccountActivity.UiId.CHANGE_PHONE.ordinal(), bundle);
	}

	private void jumpToModifyPwdPage() {
		// Passes the phone and area code along with the current scene (8 or 11).
		Bundle bundle = new Bundle();
		bundle.putBoolean("KEY_INSPECT_FLAG", true);
		bundle.putInt("page_action_vcode", this.page_action_upsms);
		bundle.putString("phoneNumber", this.mPhoneNumber);
		bundle.putString("areaCode", this.mAreaCode);
		this.mActivity.replaceUIPage(PhoneAccountActivity.UiId.MODIFY_PWD_APPLY.ordinal(), true, bundle);
	}

	private int getRequestType() {
		return RequestTypeMapper.getRequestType(page_action_upsms);
	}

	/**
	 * 登录或注册
	 */
	private void requestAuthCookie() {
		if (mLoadingBar != null) {
			mLoadingBar.show();
		}
		loginOrRegisterBySms();
	}

	/**
	 * Branches on the newUser and toBind flags of the stored result. (0,1) binds the phone, or
	 * opens password setup when the user is not logged in and bind_type is 1. (0,0) verifies the
	 * account. (1,0) offers a choice. (1,1) bind-logs in. Any other combination does nothing.
	 */
	private void handleVerifyPhone() {
		VerifyPhoneResult verify = LoginFlow.get().getVerifyPhoneResult();
		if (verify.newUser == 0 && verify.toBind == 1) {
			if (Passport.isLogin()) {
				// Bind uses the shared callback field, so success finishes the activity.
				RegisterManager.getInstance().bindPhone(true, this.mAreaCode, this.mPhoneNumber, this.mAuthCode, "", callback);
			} else {
				if (verify.bind_type == 1) {
					//设置密码
					if (mLoadingBar != null) {
						mLoadingBar.dismiss();
					}
					// The loading bar is dismissed first because this page is replaced.
					jumpToSettingpwdUI();
				} else {
					//绑定手机号
					RegisterManager.getInstance().bindPhone(true, this.mAreaCode, this.mPhoneNumber, this.mAuthCode, "", callback);
				}
			}
		} else if (verify.newUser == 0 && verify.toBind == 0) {
			// After the completion dialog is dismissed, the next page is chosen: the personal-info
			// page when isFromPassport() is 2, UNDERLOGIN when getLoginAction() is 0, otherwise
			// finish.
			VerificationRequsetCb requestCb = new VerificationRequsetCb() {
				@Override
				public void onSuccess() {
					if (!isAdded()) {
						return;
					}
					if (mLoadingBar != null) {
						mLoadingBar.dismiss();
					}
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
			};
			RegisterManager.getInstance().verifyAccount(this.mAreaCode, this.mPhoneNumber, this.mAuthCode, requestCb);
		} else if (verify.newUser == 1 && verify.toBind == 0) {
			showVerifyPhoneChoice();
		} else if (verify.newUser == 1 && verify.toBind == 1) {
			// Same dismissal routing as the (0,0) case, but it follows bindLogin instead of
			// verifyAccount.
			VerificationRequsetCb requestCb = new VerificationRequsetCb() {
				@Override
				public void onSuccess() {
					if (!isAdded()) {
						return;
					}
					if (mLoadingBar != null) {
						mLoadingBar.dismiss();
					}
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
			};
			RegisterManager.getInstance().bindLogin(this.mAreaCode, this.mPhoneNumber, this.mAuthCode, requestCb);
		}
	}

	/**
	 * Offers four actions: bindLogin, switchLogin, thirdpartyReg with a confirm step, or cancel,
	 * which finishes the activity. The first two toast and finish on success.
	 */
	private void showVerifyPhoneChoice() {
		if (mLoadingBar != null) {
			mLoadingBar.dismiss();
		}
		String accountType = LoginFlow.get().getVerifyPhoneResult().accountType;
		String name = LoginFlow.get().getVerifyPhoneResult().name;
		ConfirmDialog.showVerificationChoice(mActivity, String.format(getString(R.string.psdk_verification_phone_choice_text), name),
				String.format(getString(R.string.psdk_verification_phone_choice_btn1), accountType, name), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mLoadingBar != null) {
							mLoadingBar.show();
						}
						VerificationRequsetCb requestCb = new VerificationRequsetCb() {
							@Override
							public void onSuccess() {
								if (!isAdded()) {
									return;
								}
								if (mLoadingBar != null) {
									mLoadingBar.dismiss();
								}
								Passport.basecore().toast(mActivity, R.string.psdk_login_success);
								mActivity.finish();
							}
						};
						RegisterManager.getInstance().bindLogin(mAreaCode, mPhoneNumber, mAuthCode, requestCb);
					}
				}, String.format(getString(R.string.psdk_verification_phone_choice_btn2), name),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mLoadingBar != null) {
							mLoadingBar.show();
						}
						VerificationRequsetCb requestCb = new VerificationRequsetCb() {
							@Override
							public void onSuccess() {
								if (!isAdded()) {
									return;
								}
								if (mLoadingBar != null) {
									mLoadingBar.dismiss();
								}
								Passport.basecore().toast(mActivity, R.string.psdk_login_success);
								mActivity.finish();
							}
						};
						RegisterManager.getInstance().switchLogin(mAreaCode, mPhoneNumber, mAuthCode, requestCb);
					}
				}, getString(R.string.psdk_verification_phone_choice_btn3), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mLoadingBar != null) {
							mLoadingBar.show();
						}
						VerificationRequsetCb requestCb = new VerificationRequsetCb() {
							@Override
							public void onSuccess() {
								if (!isAdded()) {
									return;
								}
								if (mLoadingBar != null) {
									mLoadingBar.dismiss();
								}
								// The confirm dialog's cancel button has no listener. Only OK
								// shows the completion dialog with the same dismissal routing as
								// handleVerifyPhone.
								String info = String.format(getString(R.string.psdk_verification_phone_choice_confirm), accountType);
								ConfirmDialog.show(mActivity, info, getString(R.string.psdk_btn_cancel), null, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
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
						};
						RegisterManager.getInstance().thirdpartyReg(mAreaCode, mPhoneNumber, mAuthCode, requestCb);
					}
				}, isIshowOrGame(), getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.finish();
					}
				});
	}

	/**
	 * True only when getFromPlug equals one of the two literals; the result is passed to the
	 * choice dialog.
	 */
	private boolean isIshowOrGame() {
		String fromPlug = LoginFlow.get().getFromPlug();
		return "208".equals(fromPlug) || "218".equals(fromPlug);
	}

	/**
	 * The keyboard is hidden before the page is replaced. The auth code goes along so the password
	 * page can use the verified SMS.
	 */
	private void jumpToSettingpwdUI() {
		PassportHelper.hideSoftkeyboard(mActivity);
		Bundle args = new Bundle();
		args.putString("areaCode", mAreaCode);
		args.putString("phoneNumber", mPhoneNumber);
		args.putString("authCode", mAuthCode);
		this.mActivity.replaceUIPage(PhoneAccountActivity.UiId.SETTING_PWD.ordinal(), true, args);
	}

	/**
	 * A two-step login: this call swaps the auth code for an auth cookie, then smsLoginByAuth logs
	 * in with it through the shared callback. A login-protect answer shows its tips dialog and
	 * stops here.
	 */
	private void loginOrRegisterBySms() {
		LoginOrRegisterCallback loginOrRegisterCb = new LoginOrRegisterCallback() {
			@Override
			public void onSuccess(String authCookie, boolean sendAuthCookieFlag) {
				if (!isAdded()) {
					return;
				}
				mAuthCookie = authCookie;
				smsLoginByAuth();
			}

			@Override
			public void onFailed(String code) {
				if (!isAdded()) {
					return;
				}
				onSendMessageFail(code);
			}

			@Override
			public void onLoginProtect(String content) {
				if (!isAdded()) {
					return;
				}
				dismissLoading();
				ConfirmDialog.showLoginProtectTipsDialog(mActivity, content, getRpage());
			}

			@Override
			public void onNetworkError() {
				if (!isAdded()) {
					return;
				}
				if (mLoadingBar != null) {
					mLoadingBar.dismiss();
				}

				// Clears both button latches so the user can retry, then shows the error pane.
				mSendMessage.setSelected(false);
				mCheckMessage.setSelected(false);
				PassportPingback.click("psprt_timeout",getRpage());
				showErrorPager();
			}
		};
		Passport.loginOrRegisterBySms(getRequestType(), this.mAreaCode, this.mPhoneNumber, this.mAuthCode, loginOrRegisterCb);
	}

	private void smsLoginByAuth() {
		Passport.loginByAuth(this.mAreaCode, this.mPhoneNumber, this.mAuthCookie, callback);
	}

	/**
	 * Shared by verifyDeviceAndLogin, bindPhone and smsLoginByAuth. On success the scene pingback
	 * is sent before the isAdded check, so it is recorded even when the page has detached.
	 */
	RequestCallback callback = new RequestCallback() {
		@Override
		public void onSuccess() {
			//埋点
			if(page_action_upsms == 10){
				PassportPingback.show("al_hriskupsms_lgnok");
			}else if(page_action_upsms == 4){
				PassportPingback.show("mbaupsmslgnok");
			}else if(page_action_upsms == 3){
				PassportPingback.show("psprt_xsbupsmsok");
			}
			if (!isAdded()) {
				return;
			}
			if (mLoadingBar != null) {
				mLoadingBar.dismiss();
			}
			mActivity.finish();
		}

		@Override
		public void onFailed(String code, String errorMessage) {
			if (!isAdded()) {
				return;
			}
			// For "P00183" the server message is shown directly. Every other code is recorded and
			// sent to onSendMessageFail.
			if ("P00183".equals(code)) {
				dismissLoading();
				ConfirmDialog.showWhenRemoteSwiterOff(mActivity, errorMessage, null);
			} else {
				PassportPingback.append(getRpage(), code);
				onSendMessageFail(code);
			}
		}

		@Override
		public void onNetworkError() {
			if (!isAdded()) {
				return;
			}
			if (mLoadingBar != null) {
				mLoadingBar.dismiss();
			}

			mSendMessage.setSelected(false);
			mCheckMessage.setSelected(false);
			PassportPingback.click("psprt_timeout",getRpage());
			showErrorPager();
		}
	};

	/**
	 * Subclasses supply only onSuccess. Failure and network-error handling match the callback
	 * field, except that there is no special case for "P00183".
	 */
	private abstract class VerificationRequsetCb implements RequestCallback {
		@Override
		public void onFailed(String code, String errorMessage) {
			if (!isAdded()) {
				return;
			}
			PassportPingback.append(getRpage(), code);
			onSendMessageFail(code);
		}

		@Override
		public void onNetworkError() {
			if (!isAdded()) {
				return;
			}
			if (mLoadingBar != null) {
				mLoadingBar.dismiss();
			}

			mSendMessage.setSelected(false);
			mCheckMessage.setSelected(false);
			PassportPingback.click("psprt_timeout",getRpage());
			showErrorPager();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The error pane doubles as a retry button: it hides itself and runs initData again.
		if (id == R.id.sms_error_layout) {
			mErrorLayout.setVisibility(View.GONE);
			initData();
		} else if (id == R.id.sms_bind_phone_send) {
			// The selected state is a one-shot latch; it stays set until a failure or
			// network-error path clears it.
			if (!mSendMessage.isSelected()) {
				mSendMessage.setSelected(true);
				// The smsto URI and sms_body extra open a messaging app with the service number
				// and text already filled in.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + this.mServiceNum));
				intent.putExtra("sms_body", this.mContent);
				// When no app can handle the intent, mHaveSentMessage stays false, so onResume
				// will not start a check. The pingback is still sent.
				if (intent.resolveActivity(this.mActivity.getPackageManager()) != null) {
					try {
						startActivity(intent);
					} catch (Exception e) {
						PassportLog.d(PAGE_TAG, "startActivity:%s", e.getMessage());
					}
					// Set even when startActivity threw, since any exception is only logged.
					mHaveSentMessage = true;
				}
				PassportPingback.click("send_immediat",getRpage());
			}
		} else if (id == R.id.sms_bind_phone_check) {
			// Checking starts only after the user confirms in a dialog; OK locks the button and
			// calls checkSmsStatus.
			if (!mCheckMessage.isSelected()) {
				String msg = getString(R.string.psdk_sms_confirm_tips);
				ConfirmDialog.show(mActivity, msg, getString(R.string.psdk_btn_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PassportPingback.click("sxdx_fbjts_qx","sxdx_fbjts");
					}
				}, getString(R.string.psdk_btn_OK), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCheckMessage.setSelected(true);
						checkSmsStatus();
						PassportPingback.click("sxdx_fbjts_qr","sxdx_fbjts");
					}
				});
				PassportPingback.click("send_already",getRpage());
			}
		} else if (id == R.id.sms_end_tip) {
			showProblemsDialog();
		}
	}

	/**
	 * Position 0 opens the appeal page when isOpenAppealSys is true and online service otherwise.
	 * Position 1 always opens online service. Both record a pingback first.
	 */
	private void showProblemsDialog() {
		if (problemsDialog == null) {
			problemsDialog = new ProblemsDialog(this.mActivity);
			problemsDialog.setItems(mActivity.getResources().getStringArray(R.array.psdk_account_problems_verify4));
			problemsDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					problemsDialog.dismiss();
					switch (position) {
						case 0:
							PassportPingback.click("psprt_appeal", getRpage());
							if (PassportHelper.isOpenAppealSys()) {
								PassportHelper.jump2Appeal();
							} else {
								Passport.client().startOnlineServiceActivity(PhoneVerifyUpSMSUI.this.mActivity);
							}
							break;
						case 1:
							PassportPingback.click("psprt_help", getRpage());
							Passport.client().startOnlineServiceActivity(PhoneVerifyUpSMSUI.this.mActivity);
							break;
						default:
							break;
					}
				}
			});
		}
		problemsDialog.show();

	}

	/**
	 * The static class holds a WeakReference, so pending messages do not keep the page alive.
	 * Messages are dropped once the page is gone or detached.
	 */
	private static class SMSHandler extends Handler {
		public static final int FAIL = 1;

		public static final int SUCCESS = -1;

		private WeakReference<PhoneVerifyUpSMSUI> mPhoneSMSSendMessageUI;

		public SMSHandler(PhoneVerifyUpSMSUI ui) {
			this.mPhoneSMSSendMessageUI = new WeakReference<>(ui);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PhoneVerifyUpSMSUI ui = this.mPhoneSMSSendMessageUI.get();
			if (ui == null || !ui.isAdded()) {
				return;
			}
			// Any value other than SUCCESS is treated as a failure with a null code, which shows
			// the generic retry dialog.
			switch (msg.what) {
				case FAIL:
					ui.onSendMessageFail(null);
					break;
				case SUCCESS:
					ui.onSendMessageSuccess();
					break;

				default:
					ui.onSendMessageFail(null);
					break;
			}
		}
	}

	@Override
	protected String getPageTag() {
		return PAGE_TAG;
	}
}
