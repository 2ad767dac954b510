/*
 * Lets a host app work with the iqiyi client's account: it checks the client's presence and
 * signature, launches its activities for a result, and binds its interflow service to issue raw
 * Binder transactions picked by numeric code. Each query method builds a one-shot
 * ServiceConnection whose onServiceConnected runs the transaction, reports to the caller's
 * callback and unbinds; onServiceDisconnected and every error path go through a local
 * onCallbackFail that unbinds and reports failure. bindInterflowService starts and then binds the
 * service through the Passport application context. silentLogin chains getIqiyiUserInfo,
 * getInterflowToken and InterflowApi.opt_login, reporting to an optional ICallback.
 * sendInterflowToken goes the other way, returning an encrypted token to the package held in
 * LoginUISession.
 */
package com.iqiyi.passportsdk.interflow;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.interflow.api.InterflowApi;
import com.iqiyi.passportsdk.interflow.callback.GameRegisterSignCallback;
import com.iqiyi.passportsdk.interflow.callback.GetInterflowTokenCallback;
import com.iqiyi.passportsdk.interflow.callback.GetIqiyiInterflowVersionCallback;
import com.iqiyi.passportsdk.interflow.callback.GetIqiyiLoginInfoCallback;
import com.iqiyi.passportsdk.interflow.callback.GetIqiyiUserInfoCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowCallback;
import com.iqiyi.passportsdk.interflow.core.InterflowObj;
import com.iqiyi.passportsdk.interflow.core.LoginUISession;
import com.iqiyi.passportsdk.interflow.safe.DataEncryptor;
import com.iqiyi.passportsdk.interflow.safe.SignChecker;
import com.iqiyi.passportsdk.register.RequestCallback;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.List;

/**
 * 跨进程信息交互的SDK
 */
public class InterflowSdk {

	public static final String TAG = "InterflowSdk";
	/**
	 * Used to log the exception message when unbinding fails in a failure path; getInterflowToken
	 * also reuses it for a transact exception.
	 */
	public static final String CALLBACK_FAIL_FORMAT = "onCallbackFail:%s";

	/**
	 * 本SDK对应的版本号
	 */
	public static final int VERSION = 4;

	/**
	 * @return 判断iqiyi客户端是否支持
	 */
	public static boolean isIqiyiSupport(Context context) {
		// 不支持app本身
		if (isQiyiPackage(context)) {
			return false;
		}
		// 校验签名失败
		if (!SignChecker.checkIqiyiSign(context)) {
			return false;
		}
		// Reached only in a host app other than the client, and only when the signature check
		// passes. It returns true when the package manager resolves at least one service for the
		// explicit action, package and class, so an installed client lacking the service yields
		// false.
		Intent intent = getInterflowServiceIntent();
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, PackageManager.GET_RESOLVED_FILTER);
		return (resolveInfoList != null && resolveInfoList.size() > 0);
	}

	/**
	 * 跳到爱奇艺客户端界面，由用户选择是否授权
	 */
	public static void startIqiyiLoginActivity(Activity hostActivity, long requestKey) {
		// Does nothing inside the client itself and returns silently on a signature failure.
		// Otherwise it opens the transfer activity with request code 11, passing VERSION, the host
		// package and requestKey; the host sees the outcome in onActivityResult.
		if (isQiyiPackage(hostActivity)) {
			return;
		}
		// 签名校验失败
		if (!SignChecker.checkIqiyiSign(hostActivity)) {
			PassportLog.d(TAG, "startIqiyiLoginActivity > checkIqiyiSign failed");
			return;
		}
		Intent intent = new Intent();
		intent.setPackage(InterflowConstants.QIYI_PACKAGE_NAME);
		intent.setClassName(InterflowConstants.QIYI_PACKAGE_NAME, InterflowConstants.CLASSNAME_INTERFLOW_TRANSFER_ACTIVITY);
		intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_VERSION, VERSION);
		intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_PACKAGE, hostActivity.getPackageName());
		intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_REQUEST_ID, requestKey);
		hostActivity.startActivityForResult(intent, 11);
	}

	/**
	 * 游戏启动界面接入接口
	 */
	public static void startIqiyiLoginActivityForGame(Activity hostActivity, long requestKey, String entryName) {
		// Unlike startIqiyiLoginActivity, it does not stop when running inside the client. The
		// game transfer activity gets the same extras plus the game business tag and entryName,
		// under request code 12.
		if (!SignChecker.checkIqiyiSign(hostActivity)) {
			return;
		}
		Intent intent = new Intent();
		intent.setPackage(InterflowConstants.QIYI_PACKAGE_NAME);
		intent.setClassName(InterflowConstants.QIYI_PACKAGE_NAME, InterflowConstants.CLASSNAME_GAME_TRANSFER_ACTIVITY);
		intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_VERSION, VERSION);
		intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_PACKAGE, hostActivity.getPackageName());
		intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_REQUEST_ID, requestKey);
		intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_BIZ, InterflowConstants.BIZ_GAME);
		intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_ENTRY, entryName);
		hostActivity.startActivityForResult(intent, 12);
	}

	private InterflowSdk() {
		throw new IllegalStateException("Utility class");
	}

	public static boolean isQiyiPackage(@NonNull Context context) {
		String packageName = context.getPackageName();
		return InterflowConstants.QIYI_PACKAGE_NAME.equals(packageName);
	}

	/**
	 * The intent names the action, the package and the class, and both the support check and the
	 * binding use it, so they agree on which service counts.
	 */
	private static Intent getInterflowServiceIntent() {
		Intent intent = new Intent(InterflowConstants.ACTION_INTERFLOW_SERVICE);
		intent.setPackage(InterflowConstants.QIYI_PACKAGE_NAME);
		intent.setClassName(InterflowConstants.QIYI_PACKAGE_NAME, InterflowConstants.CLASSNAME_INTERFLOW_SERVICE);
		return intent;
	}

	/**
	 * 注册签名
	 */
	public static void gameRegisterSign(@NonNull final GameRegisterSignCallback callback) {
		// 尝试绑定爱奇艺的Service
		ServiceConnection connection = new ServiceConnection() {
			// Sends transaction 23 carrying only the InterflowCallback binder. There is no reply
			// parcel and this method itself only ever reports failure, so any success must reach
			// the caller through that binder.
			public void onServiceConnected(ComponentName name, IBinder service) {
				Parcel data = Parcel.obtain();
				InterflowCallback interflowCallback = new InterflowCallback(this, service);
				interflowCallback.setGameRegisterSignCallback(callback);
				data.writeStrongBinder(interflowCallback);
				try {
					boolean result = service.transact(23, data, null, 0);
					if (!result) {
						onCallbackFail();
					}
				} catch (Exception e) {
					PassportLog.d(TAG, "gameRegisterSign:%s", e.getMessage());
					onCallbackFail();
				} finally {
					data.recycle();
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				onCallbackFail();
			}

			// 解绑service，并回调失败
			private void onCallbackFail() {
				// Unbinding throws when the connection is no longer bound, so it sits in try, and
				// finally makes the caller's onFail run either way; each query method repeats this
				// pattern.
				try {
					Passport.getApplicationContext().unbindService(this);
				} catch (Exception e) {
					PassportLog.d(TAG, CALLBACK_FAIL_FORMAT, e.getMessage());
				} finally {
					callback.onFail("fail");
				}
			}
		};
		// 绑定服务
		boolean bind = bindInterflowService(connection);

		// 失败回调
		if (!bind) {
			// bindInterflowService has already attempted the unbind, so only the caller is told.
			callback.onFail("fail");
		}
	}

	/**
	 * 获取爱奇艺的登录信息
	 */
	public static void getIqiyiUserInfo(@NonNull final GetIqiyiUserInfoCallback callback) {
		// 尝试绑定爱奇艺的Service
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// 查询版本失败
				int iqiyiInterflowVersion = getIqiyiInterflowVersion(service);
				if (iqiyiInterflowVersion < 1) {
					PassportLog.d(TAG, "iqiyiInterflowVersion < 1, so failed");
					onCallbackFail();
					return;
				}
				Parcel request = Parcel.obtain();
				Parcel response = Parcel.obtain();
				Bundle info = null;
				try {
					// Picks the protocol by client version. For version 2, transaction 18 returns
					// an InterflowObj whose login name is decrypted with the fresh requestKey; for
					// version 4, transaction 22 with an empty request returns the info Bundle as
					// it is.
					if (iqiyiInterflowVersion < 3) {
						// version[1,3): getIqiyiUserInfo with Interflow SDK
						// < 3, 加密结果.
						long requestKey = DataEncryptor.generateRequestKey();
						Bundle bundle = new Bundle();
						bundle.putLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID, requestKey);
						request.writeBundle(bundle);
						boolean result = service.transact(18, request, response, 0);
						if (result) {
							// If readBundle gives null, getParcelable throws and the catch reports
							// failure. The rebuilt Bundle carries only the login flag and the
							// name.
							Bundle resultBundle = response.readBundle(InterflowObj.class.getClassLoader());
							InterflowObj interflowObj = resultBundle.getParcelable(InterflowConstants.KEY_INTERFLOW_OBJ);
							if (interflowObj != null) {
								info = new Bundle();
								info.putBoolean(InterflowConstants.KEY_INFO_ISLOGIN, interflowObj.isIqiyiLogin);
								info.putString(InterflowConstants.KEY_INFO_UNAME, DataEncryptor.decrypt(interflowObj.iqiyiLoginName, requestKey));
							}
						}
					} else if (service.transact(22, request, response, 0)) {
						// version [3,max]: getIqiyiUserInfo with Interflow SDK >= 3
						info = response.readBundle(InterflowObj.class.getClassLoader());
					}
					// The caller is notified before unbinding. A null info, whether from a refused
					// transaction or a missing InterflowObj, becomes a failure.
					if (info != null) {
						callback.onGetIqiyiUserInfo(info);
						// 释放服务
						Context context = Passport.getApplicationContext();
						context.unbindService(this);
					} else {
						onCallbackFail();
					}
				} catch (Exception e) {
					PassportLog.d(TAG, "getIqiyiUserInfo:%s", e.getMessage());
					onCallbackFail();
				} finally {
					request.recycle();
					response.recycle();
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				onCallbackFail();
			}

			// 解绑service，并回调失败
			private void onCallbackFail() {
				try {
					Passport.getApplicationContext().unbindService(this);
				} catch (Exception e) {
					PassportLog.d(TAG, CALLBACK_FAIL_FORMAT, e.getMessage());
				} finally {
					callback.onFail();
				}
			}
		};
		// 查询用户信息
		boolean bind = bindInterflowService(connection);

		// 失败回调
		if (!bind) {
			PassportLog.d(TAG, "bindInterflowService: unbind so failed");
			callback.onFail();
		}
	}

	/**
	 * 查询爱奇艺跨进程SDK的支持版本信息
	 */
	public static void getIqiyiInterflowVersion(@NonNull final GetIqiyiInterflowVersionCallback callback) {
		// 尝试绑定爱奇艺的Service
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				// 查询版本失败
				int code = getIqiyiInterflowVersion(service);
				// Only 0 counts as failure; any other value, negative included, is passed through
				// before unbinding.
				if (code == 0) {
					onCallbackFail();
				} else {
					callback.onGetVersion(code);
					Passport.getApplicationContext().unbindService(this);
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				onCallbackFail();
			}

			// 解绑service，并回调失败
			private void onCallbackFail() {
				try {
					Passport.getApplicationContext().unbindService(this);
				} catch (Exception e) {
					PassportLog.d(TAG, CALLBACK_FAIL_FORMAT, e.getMessage());
				} finally {
					callback.onFail();
				}
			}
		};
		// 查询版本
		boolean bind = bindInterflowService(connection);
		if (!bind) {
			callback.onFail();
		}
	}

	/**
	 * 查询爱奇艺的跨进程SDK支持版本
	 */
	private static int getIqiyiInterflowVersion(IBinder service) {
		// Starts at 0, so a refused transaction and an exception both return 0, which callers read
		// as no usable version.
		int iqiyiInterflowVersion = 0;
		Parcel request = Parcel.obtain();
		Parcel response = Parcel.obtain();
		try {
			// Transaction 17 takes an empty request, and its reply holds the version as a single
			// int.
			boolean result = service.transact(17, request, response, 0);
			PassportLog.d(TAG, "getIqiyiInterflowVersion result is " + result);
			if (result) {
				iqiyiInterflowVersion = response.readInt();
			}
		} catch (Exception e) {
			PassportLog.d(TAG, "getIqiyiInterflowVersion:%s", e.getMessage());
		} finally {
			request.recycle();
			response.recycle();
		}
		return iqiyiInterflowVersion;
	}

	/**
	 * 获取爱奇艺的登录信息 获取iqiyi客户端的登陆信息
	 */
	public static void getIqiyiLoginInfo(@NonNull final GetIqiyiLoginInfoCallback callback) {
		// 尝试绑定爱奇艺的Service
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				Parcel request = Parcel.obtain();
				Parcel response = Parcel.obtain();
				// This fresh key is sent to the client in the request Bundle and is the same key
				// later used to decrypt the returned login name. This method uses transaction 18
				// whatever the client version.
				long requestId = DataEncryptor.generateRequestKey();
				Bundle bundle = new Bundle();
				bundle.putLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID, requestId);
				request.writeBundle(bundle);
				try {
					boolean result = service.transact(18, request, response, 0);
					if (!result) {
						PassportLog.d(TAG, "getIqiyiLoginInfo:!result");
						onCallbackFail();
						return;
					}
					// If readBundle gives null, getParcelable throws and the catch reports
					// failure.
					Bundle resultBundle = response.readBundle(InterflowObj.class.getClassLoader());
					InterflowObj rInterflowObj = resultBundle.getParcelable(InterflowConstants.KEY_INTERFLOW_OBJ);
					if (rInterflowObj == null) {
						PassportLog.d(TAG, "getIqiyiLoginInfo:rInterflowObj == null");
						onCallbackFail();
						return;
					}
					String loginName = DataEncryptor.decrypt(rInterflowObj.iqiyiLoginName, requestId);
					callback.onGetIqiyiLoginInfo(rInterflowObj.isIqiyiLogin, loginName);
					Passport.getApplicationContext().unbindService(this);
				} catch (Exception e) {
					PassportLog.d(TAG, "Exception:%s", e.getMessage());
					onCallbackFail();
				} finally {
					// The finally block also runs after the early returns above, so both parcels
					// are recycled on every path.
					request.recycle();
					response.recycle();
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				PassportLog.d(TAG, "getIqiyiLoginInfo:onServiceDisconnected");
				onCallbackFail();
			}

			// 解绑service，并回调失败
			private void onCallbackFail() {
				try {
					Passport.getApplicationContext().unbindService(this);
				} catch (Exception e) {
					PassportLog.d(TAG, CALLBACK_FAIL_FORMAT, e.getMessage());
				} finally {
					callback.onFail();
				}
			}
		};
		// 查询用户信息
		boolean bind = bindInterflowService(connection);

		// 失败回调
		if (!bind) {
			callback.onFail();
		}
	}

	/**
	 * 获取爱奇艺的跨进程登录token
	 */
	public static void getInterflowToken(@NonNull final GetInterflowTokenCallback callback) {
		// 尝试绑定爱奇艺的Service
		ServiceConnection connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder service) {
				Parcel request = Parcel.obtain();
				long requestKey = DataEncryptor.generateRequestKey();
				Bundle bundle = new Bundle();
				bundle.putLong(InterflowConstants.KEY_INTERFLOW_REQUEST_ID, requestKey);
				request.writeBundle(bundle);
				// InterflowCallback receives this connection, the binder and the same requestKey
				// written into the Bundle, so all three stay reachable after this method returns.
				InterflowCallback interflowCallback = new InterflowCallback(this, service, requestKey);
				interflowCallback.setGetTokenCallback(callback);
				request.writeStrongBinder(interflowCallback);
				try {
					// The reply is null. The token is delivered later through interflowCallback, and
					// this method only detects a refused call.
					boolean result = service.transact(19, request, null, 0);
					if (!result) {
						onCallbackFail();
					}
				} catch (Exception e) {
					PassportLog.d(TAG, CALLBACK_FAIL_FORMAT, e.getMessage());
					onCallbackFail();
				} finally {
					request.recycle();
				}
			}

			public void onServiceDisconnected(ComponentName name) {
				onCallbackFail();
			}

			// 解绑service，并回调失败
			private void onCallbackFail() {
				try {
					Passport.getApplicationContext().unbindService(this);
				} catch (Exception e) {
					PassportLog.d(TAG, CALLBACK_FAIL_FORMAT, e.getMessage());
				} finally {
					callback.onFail();
				}
			}

		};
		// 绑定服务
		boolean bind = bindInterflowService(connection);

		// 失败回调
		if (!bind) {
			callback.onFail();
		}
	}

	/**
	 * 启动并绑定爱奇艺的Service
	 */
	private static boolean bindInterflowService(ServiceConnection connection) {
		// Stays false unless bindService returns true; any exception from starting, binding or
		// unbinding leaves it false.
		boolean bindService = false;
		try {
			Intent intent = getInterflowServiceIntent();
			// 开启service
			Passport.getApplicationContext().startService(intent);
			// 绑定
			bindService = Passport.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
			if (!bindService) {
				PassportLog.d(TAG, "getIqiyiLoginInfo: bindInterflowService failed-> unbind");
				// A failed bind may still leave the connection registered, so it is unbound here,
				// and callers only need to report failure.
				Passport.getApplicationContext().unbindService(connection);
			}
		} catch (Exception e) {
			PassportLog.d(TAG, "bindInterflowService Exception:%s", e.getMessage());
		}
		return bindService;
	}

	/**
	 * 向爱奇艺信息发送第三方的token信息
	 */
	public static void sendInterflowToken(Activity activity, String token) {
		// Without a session or a package name in it there is no target, so nothing is sent.
		LoginUISession session = LoginUISession.getInstance();
		// 入口不存在
		if (session == null || PsdkUtils.isEmpty(session.packageName)) {
			PassportLog.d(TAG, "packName is null ,so return");
			return;
		}
		Intent intent = new Intent();
		intent.setPackage(session.packageName);
		// 指定登录Activity
		if (TextUtils.isEmpty(session.entryName)) {
			intent.setClassName(session.packageName, InterflowConstants.CLASSNAME_INTERFLOW_ACTIVITY);
		} else {
			intent.setClassName(session.packageName, session.entryName);
		}
		// Token加密
		if (!TextUtils.isEmpty(token)) {
			InterflowObj interflowObj = new InterflowObj();
			interflowObj.interflowToken = DataEncryptor.encrypt(token, session.requestKey);
			intent.putExtra(InterflowConstants.EXTRA_INTERFLOW_OBJ, interflowObj);
		}
		try {
			PassportLog.d(TAG, "sendInterflowToken entryName:%s", session.toString());
			// Launch failures, such as a missing activity, are logged and swallowed.
			activity.startActivity(intent);
		} catch (Exception e) {
			PassportLog.d(TAG, "sendInterflowToken Exception:%s", e.getMessage());
		}
	}

	/**
	 * 静默登录
	 */
	public static void silentLogin() {
		// Runs the same flow with no caller to notify.
		silentLogin(null);
	}

	// 静默登录的接口。
	public static void silentLogin(final ICallback<String> callback) {
		// Each local check fails fast, before any binding: the user is already logged in, the
		// client is unsupported, or the active logout count in SharedPreferences is nonzero.
		if (Passport.isLogin()) {
			callbackForFailed(callback, "aleardy login");
			return;
		}
		// iqiyi 不支持
		if (!InterflowSdk.isIqiyiSupport(Passport.getApplicationContext())) {
			callbackForFailed(callback, "iqiyi not support");
			return;
		}
		// 用户是否登出
		int count = Passport.basecore().getValue("ACTIVE_LOGOUT_COUNT", 0, "com.iqiyi.passportsdk.SharedPreferences");
		// Any recorded active logout, for example a count of 1, blocks silent login.
		if (count > 0) {
			callbackForFailed(callback, "user logout > 0, so not silentLogin");
			return;
		}
		// getIqiyiInfo
		getIqiyiInfo(callback);
	}

	private static void getIqiyiInfo(final ICallback<String> callback) {
		GetIqiyiUserInfoCallback actionCallback = new GetIqiyiUserInfoCallback() {
			public void onGetIqiyiUserInfo(Bundle info) {
				// The login flag is saved before branching, so it is stored even when the flow
				// stops here; a logged-in client moves on to fetching the token.
				boolean isIqiyiLogin = info.getBoolean(InterflowConstants.KEY_INFO_ISLOGIN);
				Passport.basecore().saveKeyValue("IS_IQIYI_LOGIN", isIqiyiLogin, "com.iqiyi.passportsdk.SharedPreferences");
				if (isIqiyiLogin) {
					getInterflowToken(callback);
				} else {
					callbackForFailed(callback, "iqiyiLogin failed");
				}
			}

			public void onFail() {
				// A failure in the user-info step passes a null reason.
				callbackForFailed(callback, null);
			}
		};
		getIqiyiUserInfo(actionCallback);
	}

	/**
	 * Overloads the public getInterflowToken. Passing it the GetInterflowTokenCallback below
	 * resolves to the public version, which binds the service.
	 */
	private static void getInterflowToken(final ICallback callback) {
		GetInterflowTokenCallback actionCallback = new GetInterflowTokenCallback() {
			public void onGetInterflowToken(String token) {
				optLoginByToken(callback, token);
			}

			public void onFail() {
				callbackForFailed(callback, null);
			}
		};
		getInterflowToken(actionCallback);
	}

	private static void optLoginByToken(final ICallback callback, String token) {
		RequestCallback actionCallback = new RequestCallback() {
			public void onSuccess() {
				// Success carries a null message; server failures forward only the reason and drop
				// the code.
				callbackForSuccess(callback, null);
			}

			public void onFailed(String code, String reason) {
				callbackForFailed(callback, reason);
			}

			public void onNetworkError() {
				callbackForFailed(callback, "onNetworkError");
			}
		};
		InterflowApi.opt_login(token, actionCallback);
	}

	private static void callbackForFailed(ICallback callback, String reason) {
		// A null callback, as from silentLogin(), is allowed and is simply skipped.
		if (callback != null) {
			callback.onFailed(reason);
		}
	}

	private static void callbackForSuccess(ICallback callback, String message) {
		if (callback != null) {
			callback.onSuccess(message);
		}
	}

}
