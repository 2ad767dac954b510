/*
 * Static helpers for the account screens: they start account, web-verification, browser and
 * phone-verification screens through Intents, read feature switches from the Passport UI config
 * and the master-device cache, check for installed login apps, and show or hide the soft keyboard.
 * Most methods keep no state of their own and read global state through Passport and
 * ModuleManager, so their results depend on login and cache state at the time of the call. The web
 * flows build a URL and put it, with an H5TYPE and a title, into an Intent for PWebViewActivity.
 * They start it for a result from the fragment when one is given, and from the activity otherwise.
 * getSecurityURL wraps a target page in a login redirect, which toH5ChangePhone uses.
 */
package org.velreren.android.video.ui.account.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.mdevice.model.MdeviceInfo;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PassportLog;
import com.iqiyi.passportsdk.utils.PsdkUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.velreren.android.video.ui.account.PhoneAccountActivity;
import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.dialog.LogoutDialog;
import org.velreren.android.video.ui.account.inspection.PWebViewActivity;
import org.velreren.android.video.ui.account.lite.LiteAccountActivity;
import org.velreren.video.module.fingerprint.exbean.FingerPrintExBean;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleManager;

public class PassportHelper {
	public static final String TAG = "PassportHelper--> ";

	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

	/**
	 * Returns true only when the current login action is none of 7, 17 or 30 and the login
	 * response's bind_type is "1" or "2"; any other bind_type, null included, gives false. The
	 * current user must already have a login response, because its bind_type is read with no null
	 * check.
	 */
	public static boolean isNeedToBindPhoneAfterLogin() {
		int loginAction = LoginFlow.get().getLoginAction();
		if (loginAction != 7 && LoginFlow.get().getLoginAction() != 17 && LoginFlow.get().getLoginAction() != 30) {
			String bindType = Passport.getCurrentUser().getLoginResponse().bind_type;
			if ("1".equals(bindType) || "2".equals(bindType))
				return true;
		}
		return false;
	}


	/**
	 * Overload that passes a null bundle, so the started activity gets no content under
	 * key_bundle.
	 */
	public static void toAccountActivity(Context context, int actionId, boolean showToastWhenLoginFail, int loginType) {
		toAccountActivity(context, actionId, null, showToastWhenLoginFail, loginType);
	}

	/**
	 * Puts the action id, login type, toast flag and optional bundle into the Intent as extras.
	 * FLAG_ACTIVITY_NEW_TASK is needed so the start also works when context is not an Activity,
	 * for example an application context.
	 */
	public static void toAccountActivity(Context context, int actionId, Bundle bundle, boolean showToastWhenLoginFail, int loginType) {
		Intent it = new Intent();
		it.setClass(context, PhoneAccountActivity.class);
		it.putExtra("actionid", actionId);
		it.putExtra("loginType", loginType);
		it.putExtra("toastLoginFailed", showToastWhenLoginFail);
		it.putExtra("key_bundle", bundle);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}

	/**
	 * openHuaweiSdkLogin returns this constant and ignores its context argument, so it reports
	 * false.
	 */
	private static final boolean OPENHUAWEISDKLOGIN = false;//华为登陆界面

	/**
	 * 华为SDK
	 */
	public static boolean openHuaweiSdkLogin(Context context) {
		return OPENHUAWEISDKLOGIN;
	}

	/**
	 * Reports true when either of two Facebook package names resolves through PackageManager and
	 * the API level is above ICE_CREAM_SANDWICH. A missing package throws NameNotFoundException,
	 * which is only logged, so that lookup just leaves the flag as it was.
	 */
	public static boolean isFacebookInstalled(Context context) {
		boolean isHasFacebookPKN = true;
		boolean isFacebookInstalled = false;
		PackageManager manager = context.getPackageManager();
		try {
			manager.getPackageInfo("com.facebook.katana", 0);
			isFacebookInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			PassportLog.d(TAG, e.getMessage());
		}
		/* 用同样的方法 再验证一次，看看有没有 */
		try {
			// This lookup runs even when the first package was found; either package being present
			// is enough.
			manager.getPackageInfo("com.facebook.wakizashi", 0);
			isFacebookInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			PassportLog.d(TAG, e.getMessage());
		}

		/* 版本要大于4.0 才有 Facebook的结果 */
		isFacebookInstalled = isFacebookInstalled && isHasFacebookPKN && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH;
		return isFacebookInstalled;
	}

	/**
	 * Opens the slide check for inspectToken in PWebViewActivity. LiteAccountActivity gets the
	 * lite H5 type and a URL with nobar=1, and every other activity gets the VC slide type. The
	 * result comes back under request code nextPage to the fragment's onActivityResult if a
	 * fragment is given, and to the activity's otherwise.
	 */
	public static void toSlideInspection(Activity activity, Fragment fragment, int nextPage, String inspectToken,
										 int inspect_request_type){
		Intent intent = new Intent(activity, PWebViewActivity.class);
		final String H5Url;
		if(activity instanceof LiteAccountActivity) {
			intent.putExtra("H5TYPE", PWebViewActivity.H5TYPE_SLIDE_LITE);
			H5Url = "https://security.video-portal.example/static/verifycenter/page/native-slide.html?nobar=1&token=" + inspectToken;
		} else {
			intent.putExtra("H5TYPE", PWebViewActivity.H5TYPE_VC_SLIDE);
			H5Url = "https://security.video-portal.example/static/verifycenter/page/native-slide.html?token=" + inspectToken;
		}
		intent.putExtra("H5URL", H5Url);
		intent.putExtra("H5TITLE", activity.getString(R.string.psdk_slide_to_secure_detect));
		intent.putExtra("inspect_request_type", inspect_request_type);
		if (fragment != null)
			fragment.startActivityForResult(intent, nextPage);
		else
			activity.startActivityForResult(intent, nextPage);
	}

	/**
	 * 显示软键盘, 这个方法需要在该界面可以收获焦点的控件上调用
	 * @param targetView
	 */
	public static void showSoftKeyboard(View targetView, Activity activity) {
		// showSoftInput is sent to the view that holds focus at that moment, so focus is requested
		// first. If targetView cannot take focus, another focused view gets the keyboard, and with
		// no focused view nothing happens.
		targetView.requestFocus();
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(activity.getCurrentFocus(), 0);
		}
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideSoftkeyboard(Activity activity) {
		// Hides the keyboard through the focused view's window token; with a null activity or no
		// focused view the call does nothing.
		if (activity != null && activity.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Master-device features need both a non-empty getDfp() value and the UI config switch; the
	 * next three checks each add their own switch on top of this one.
	 */
	public static boolean isOpenMasterDevice() {
		return !TextUtils.isEmpty(Passport.getter().getDfp()) && Passport.uiconfig().isOpenMasterDevice();
	}

	public static boolean isOpenAccountProtect() {
		return isOpenMasterDevice() && Passport.uiconfig().isOpenAccountProtect();
	}

	public static boolean isOpenEditPhone() {
		return isOpenMasterDevice() && Passport.uiconfig().isOpenEditPhone();
	}

	public static boolean isOpenEditPwd() {
		return isOpenMasterDevice() && Passport.uiconfig().isOpenEditPwd();
	}

	/**
	 * Adds a check on the cached master-device info: false when MdeviceCache holds no info,
	 * otherwise true only if phone editing is enabled and device_state equals 1.
	 */
	public static boolean isOpenEditPhoneAndMDevice() {
		MdeviceInfo mdeviceInfo = MdeviceCache.get().getMdeviceInfo();
		if (mdeviceInfo == null)
			return false;
		return isOpenEditPhone() && MdeviceCache.get().getMdeviceInfo().device_state == 1;
	}

	/**
	 * Same as the phone variant, but gated on isOpenEditPwd.
	 */
	public static boolean isOpenEditPwdAndMDevice() {
		MdeviceInfo mdeviceInfo = MdeviceCache.get().getMdeviceInfo();
		if (mdeviceInfo == null)
			return false;
		return isOpenEditPwd() && MdeviceCache.get().getMdeviceInfo().device_state == 1;
	}

	/**
	 * This and the next two checks only forward to Passport.uiconfig() and skip the master-device
	 * gate.
	 */
	public static boolean isOpenAppealSys() {
		return Passport.uiconfig().isOpenAppealSys();
	}

	public static boolean isSmsLoginDefault() {
		return Passport.uiconfig().isSmsLoginDefault();
	}

	public static boolean showLoginProtect() {
		return Passport.uiconfig().showLoginProtect();
	}

	/**
	 * Maps a login type code to the string resource of its title; for example, 28 gives
	 * psdk_sns_title_facebook and 15 gives psdk_once_login. Unknown codes fall back to the same
	 * resource as type 1, so every input returns a resource id.
	 */
	public static int getNameByLoginType(int type) {
		if (type == 22) {
			return R.string.psdk_sns_title_huawei;
		} else if (type == 28) {
			return R.string.psdk_sns_title_facebook;
		} else if (type == 2) {
			return R.string.psdk_sns_title_weibo;
		} else if (type == 5) {
			return R.string.psdk_sns_title_zfb;

		} else if (type == 4) {
			return R.string.psdk_sns_title_qq;
		} else if (type == 30) {
			return R.string.psdk_sns_title_xiaomi;

		} else if (type == 1) {
			return R.string.psdk_sns_title_baidu;
		} else if (type == 32) {
			return R.string.psdk_sns_title_google;
		} else if (type == 15) {
			return R.string.psdk_once_login;
		} else {
			return R.string.psdk_sns_title_baidu;
		}
	}

    /**
     * Builds a new Weixin API instance from the SDK's configured app id on each call and registers
     * it before asking whether the Weixin app is installed.
     */
    public static boolean isWXAppInstalled(Context context) {
		String appid = Passport.client().sdkLogin().getWeixinAppid();
		IWXAPI wxapi  = WXAPIFactory.createWXAPI(context, appid, true);
		wxapi.registerApp(appid);
        return wxapi.isWXAppInstalled();
    }
    
    /**
     * Opens url with an ACTION_VIEW intent from the application context, which is why NEW_TASK is
     * set. Any failure, such as no app that can handle the URI, is only logged.
     */
    public static void jump2SysWebview(String url) {
    	try {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));  
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Passport.getApplicationContext().startActivity(intent);
		} catch (Exception e) {
			PassportLog.d("PassportHelper--> ", "jump2SysWebview:%s", e.getMessage());
		}
    }
    
    /**
     * Passes the appeal step to the host client as a bundle with action=transition; what then runs
     * depends on clientAction.
     */
    public static void jump2Appeal() {
    	Bundle bundle = new Bundle();
    	bundle.putString("action", "transition");
    	Passport.client().clientAction(bundle);
    }

    /**
     * Shows a toast and returns if the Weixin app is missing, shows another toast if its supported
     * API level is below OPENID_SUPPORTED_SDK_INT, and otherwise sends a SendAuth request for the
     * snsapi_userinfo scope. The answer comes back asynchronously through the Weixin SDK, not as a
     * return value.
     */
    public static void doWeixinLogin(Activity a) {
        String appid = Passport.client().sdkLogin().getWeixinAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(a, appid, true);
        api.registerApp(appid);
        if (!api.isWXAppInstalled()) {
        	Passport.basecore().toast(a, R.string.psdk_weixin_dialog_msg_no_weixin_app);
            return;
        }
        if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.OPENID_SUPPORTED_SDK_INT) {
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The state value comes back unchanged in the auth response, so the receiver can match
            // the response to this request.
            req.state = "video-portal";
            api.sendReq(req);
        } else {
        	Passport.basecore().toast(a, R.string.psdk_weixin_dialog_msg_weixin_not_support);
        }
    }
    
    /**
     * Renders the default protocol text as links, coloured with the configured primary text colour
     * or with the built-in fallback colour when none is set. Color.parseColor throws
     * IllegalArgumentException for a malformed config value.
     */
    public static void buildDefaultProtocolText(Activity a, TextView tv) {
        final String protocolText = a.getString(R.string.psdk_default_protocol);
        final String colorTxtPrimary = Passport.uiconfig().getTextColorPrimary();
        final int primaryColor = TextUtils.isEmpty(colorTxtPrimary) ? Color.parseColor("#0bbe06") : Color.parseColor(colorTxtPrimary);
        PsdkUtils.buildLinkText(tv, protocolText, primaryColor);
    }

    /**
     * getSimOperator() == 2 selects the cucc protocol text and any other value selects the cmcc
     * text; the colouring works as in buildDefaultProtocolText.
     */
    public static void buildMobileLinkedProtocolText(Activity a, TextView tv) {
        final String protocolTextCmcc = a.getString(R.string.psdk_default_protocol_witi_cmcc);
        final String protocolTextCucc = a.getString(R.string.psdk_default_protocol_witi_cucc);
        final String protocolText = LoginFlow.get().getSimOperator() == 2 ? protocolTextCucc : protocolTextCmcc;
        final String colorTxtPrimary = Passport.uiconfig().getTextColorPrimary();
        final int primaryColor = TextUtils.isEmpty(colorTxtPrimary) ? Color.parseColor("#0bbe06") : Color.parseColor(colorTxtPrimary);
        PsdkUtils.buildLinkText(tv, protocolText, primaryColor);
    }

    /**
     * Starts VerificationPhoneActivity by class name from the application context, passing type as
     * "which" and the phone number as "msg". NEW_TASK is needed because that context is not an
     * Activity.
     */
    public static void showdialogOrToastWhenVerifyPhone(int type,String mobilePhoneNumber) {
        Context context = Passport.getApplicationContext();
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), "org.velreren.android.video.ui.account.dialog.VerificationPhoneActivity");
        intent.putExtra("which",type);
        intent.putExtra("msg",mobilePhoneNumber);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Shows LogoutDialog only when context is a FragmentActivity, since the dialog needs that
     * activity's support FragmentManager. For any other context nothing is shown and callback is
     * never called. Tapping the logout button calls callback.onSuccess(null).
     */
    public static  void showLogoutDialog(final Context context, final Callback callback) {
        if(context instanceof FragmentActivity){
            LogoutDialog  dialog =new LogoutDialog();
            dialog.setOnLogoutbtnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    callback.onSuccess(null);
                }
            });
            FragmentActivity activity =(FragmentActivity)context;
            dialog.show(activity.getSupportFragmentManager(),"logoutdialogfragment");
        }
    }


    /**
     * Opens the slide captcha page in PWebViewActivity with uid, username, api, dfp, device_id and
     * qc5 as query values. When passport query 100 reports a login, uid and the URL-encoded user
     * name come from the login response; otherwise both stay empty. Request codes strictly between
     * 1500 and 1900 select the lite H5 type with nobar=1, so 1600 is lite and 1500 is not. The
     * result returns to the fragment if one is given, and to the activity otherwise.
     */
    public static void toSlideVerification(Activity activity,Fragment fragment,int requestCode) {
		UserInfo.LoginResponse loginResponse = Passport.getCurrentUser().getLoginResponse();
		String url = null;
		String userId="",uname="";

		Boolean isLogin = (Boolean) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(100));
		if(isLogin){
			userId = loginResponse.getUserId();
			uname = loginResponse.uname == null ? null : URLEncoder.encode(loginResponse.uname);
		}
		String api = (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(309));
		FingerPrintExBean fingerPrintExBean = new FingerPrintExBean(101);
		fingerPrintExBean.context = Passport.getApplicationContext();
		// dfp comes from the fingerprint module, and the request bean has the application context
		// set on it before the query.
		String dfp = (String)ModuleManager.getInstance().getFingerPrintModule().getDataFromModule(fingerPrintExBean);
		String device_id =Passport.getter().getQyidv2();
		String qc5 = (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(308));
		if((requestCode > 1500) && (requestCode < 1900)) {
		    url = "https://www.video-portal.example/login/mobile/captcha?nobar=1" + "&uid=" + userId + "&username=" + uname + "&api=" + api + "&dfp=" + dfp + "&device_id=" + device_id + "&qc5=" + qc5;
		  	Intent intent = new Intent(activity, PWebViewActivity.class);
		  	intent.putExtra("H5TYPE", PWebViewActivity.H5TYPE_SLIDE_LITE);
		  	intent.putExtra("H5URL", url);
		  	intent.putExtra("H5TITLE", activity.getString(R.string.psdk_slide_to_verify));
		  	if (fragment != null) {
		  		fragment.startActivityForResult(intent, requestCode);
		  	} else {
		  		activity.startActivityForResult(intent, requestCode);
		  	}
		} else {
			url = "https://www.video-portal.example/login/mobile/captcha" + "?uid=" + userId + "&username=" + uname + "&api=" + api + "&dfp=" + dfp + "&device_id=" + device_id + "&qc5=" + qc5;
			Intent intent = new Intent(activity, PWebViewActivity.class);
			intent.putExtra("H5TYPE", PWebViewActivity.H5TYPE_SLIDE);
			intent.putExtra("H5URL", url);
			intent.putExtra("H5TITLE", activity.getString(R.string.psdk_slide_to_verify));
			if (fragment != null) {
				fragment.startActivityForResult(intent, requestCode);
			} else {
				activity.startActivityForResult(intent, requestCode);
			}
		}
    }

	/**
	 * The page is opened through getSecurityURL so that the web session carries the current auth
	 * cookie.
	 */
	public static void toH5ChangePhone(Context context) {
		String url = "https://m.video-portal.example/m5/security/verifyPhone.html?isHideNav=1&f=CHANGEPHONE";
		String changeUrl = context.getString(R.string.psdk_modify_phone_num_title);
		url = getSecurityURL(url);
		PWebViewActivity.start(context, url, changeUrl);
	}

	/**
	 * With a non-empty auth cookie from passport query 102, the URL gets overwrite=1 and the
	 * cookie; otherwise it gets logout=1. The encoded redirect_url is always appended last, so an
	 * empty cookie yields from=videoapp&logout=1&redirect_url= followed by the encoded target.
	 */
	public static String getSecurityURL(String redirect_url) {
		StringBuilder sb = new StringBuilder("https://m.video-portal.example/user.html?from=videoapp");

		String authCookie = (String) ModuleManager.getInstance().getPassportModule().getDataFromModule(PassportExBean.obtain(102));
		if (!TextUtils.isEmpty(authCookie)) {
			sb.append("&overwrite=1&authcookie=");
			sb.append(authCookie);
		} else {
			sb.append("&logout=1");
		}
		// Encoding escapes the target's own ? and & so they are not read as parameters of the
		// outer URL.
		sb.append("&redirect_url=").append(URLEncoder.encode(redirect_url));
		return sb.toString();
	}

}
