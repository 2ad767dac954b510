/*
 * Defines the page-action codes used by the account screens and maps each one to the SMS
 * verification request type that RegisterManager expects. Most actions map to a fixed constant.
 * The primary-device and verification-phone actions also read MdeviceCache state, so their result
 * depends on what was stored there before the call.
 */
package org.velreren.android.video.ui.account.util;

import com.iqiyi.passportsdk.mdevice.MdeviceCache;
import com.iqiyi.passportsdk.register.RegisterManager;

public class RequestTypeMapper {

	public static final int PAGE_ACTION_REGISTER = 1;//注册
	public static final int PAGE_ACTION_BINDPHONE = 2;//绑定手机
	public static final int PAGE_ACTION_VERIFYDEVICE = 3;
	public static final int PAGE_ACTION_SMSLOGIN = 4;//手机号登录
	public static final int PAGE_ACTION_RESMSLOGIN = 5;
	public static final int PAGE_ACTION_PRIMARYDEVICE = 6;
	public static final int PAGE_ACTION_CHANGEPHONE = 7;
	public static final int PAGE_ACTION_FINDPWD = 8;//找回密码
	public static final int PAGE_ACTION_VERIFICATIONPHONE = 9;//二次验证短信页面
	public static final int PAGE_ACTION_VERIFYSECURITY = 10;
	public static final int PAGE_ACTION_CHANGEPWD = 11;
	public static final int PAGE_ACTION_CHANGE_PHONE_VERIFY_OLD_PHONE = 12;//修改手机输入旧手机号界面的发送按钮
	public static final int PAGE_ACTION_SET_FINGER = 13;//设置指纹开关后验证
	public static final int PAGE_ACTION_RE_AUTH_FINGER = 14;//修改当前密码后验证指纹
	public static final int PAGE_ACTION_SEND_LOGOUT_REQUEST = 15;//发出注销账号请求
	public static final int PAGE_ACTION_UNFREEZE_LOGOUT = 16;//注销账号时解冻
	public static final int PAGE_ACTION_REQUEST_LOGOUT_PROCESS = 17;//注销账号流程中的验证手机页面

	/*
	 * 根据页面动作获取验证码的请求类型
	 * */
	public static int getRequestType(int pageAction) {
		// Register, SMS login, SMS re-login and verify-security all share the SMS login request
		// type. Every code from 1 to 17 has its own case, and any other code falls back to the
		// literal 3.
		switch (pageAction) {
			case PAGE_ACTION_FINDPWD: {
				return RegisterManager.REQUESTTYPE_MODIFYPWD;
			}
			case PAGE_ACTION_CHANGE_PHONE_VERIFY_OLD_PHONE: {
				return RegisterManager.REQUESTTYPE_VERIFY_OLD_PHONE_NUM;
			}
			case PAGE_ACTION_CHANGEPHONE: {
				return RegisterManager.REQUESTTYPE_CHANGEPHONE;
			}
			case PAGE_ACTION_REGISTER:
			case PAGE_ACTION_SMSLOGIN:
			case PAGE_ACTION_RESMSLOGIN:
			case PAGE_ACTION_VERIFYSECURITY:
				return RegisterManager.REQUESTTYPE_SMSLOGIN;
			case PAGE_ACTION_CHANGEPWD:
				return RegisterManager.REQUESTTYPE_CHANGEPWD;

			case PAGE_ACTION_PRIMARYDEVICE:
				// A set-mdevice type of "1" selects the change request; any other value, null
				// included, selects the set request.
				if ("1".equals(MdeviceCache.get().getSetMdeviceType())) {
					return RegisterManager.REQUESTTYPE_CHANGE_PRIMARYDEVICE;
				} else {
					return RegisterManager.REQUESTTYPE_SET_PRIMARYDEVICE;
				}
			case PAGE_ACTION_BINDPHONE: {
				//申请安全手机绑定验证码
				return RegisterManager.REQUESTTYPE_BINDPHONE;
			}
			case PAGE_ACTION_VERIFYDEVICE: {
				return RegisterManager.REQUESTTYPE_VERIFYDEVICE;
			}
			case PAGE_ACTION_VERIFICATIONPHONE: {
				// Dispatches on the cached verify-phone value: 2 gives offline device, 3 gives
				// delete device, 1 or 5 give set primary device, 4 gives select account, and
				// anything else gives the plain verification request.
				if (MdeviceCache.get().getVerifyPhone() == 2)
					return RegisterManager.REQUESTTYPE_OFFLINE_DEVICE;
				else if (MdeviceCache.get().getVerifyPhone() == 3)
					return RegisterManager.REQUESTTYPE_DELETE_DEVICE;
				else if(MdeviceCache.get().getVerifyPhone() == 1 || MdeviceCache.get().getVerifyPhone() == 5)
					return RegisterManager.REQUESTTYPE_SET_PRIMARYDEVICE;
				else if (MdeviceCache.get().getVerifyPhone() == 4)
					return RegisterManager.REQUESTTYPE_SELECT_ACCOUNT;
				else
					return RegisterManager.REQUESTTYPE_VERIFICATIONPHONE;

			}
			case PAGE_ACTION_RE_AUTH_FINGER:
				return RegisterManager.REQUEST_TYPE_AUTH_FINGER;

            case PAGE_ACTION_SET_FINGER:
                return RegisterManager.REQUEST_TYPE_SET_LOGIN_FINGER;

			case PAGE_ACTION_SEND_LOGOUT_REQUEST:
				return RegisterManager.REQUEST_TYPE_LOGOUT;

			case PAGE_ACTION_UNFREEZE_LOGOUT:
				return RegisterManager.REQUEST_TYPE_LOGOUT_UNFREEZE;

			case PAGE_ACTION_REQUEST_LOGOUT_PROCESS:
				return RegisterManager.REQUEST_TYPE_LOGOUT_PROCESS_QUERY;

			default:
				return 3;
		}
	}

}
