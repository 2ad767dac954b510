/*
 * Gathers login-related constants with no behaviour: the nested OpenUI class holds router URLs,
 * extra-key names and int page codes, BroadCast holds string identifiers, and the outer class
 * holds int action codes. Every member is a public static final compile-time constant, so Java
 * copies the value into each reading class and a change reaches only code rebuilt against this
 * one. Int values are distinct within each class; OpenUI codes run from 0 to 41 and the outer
 * codes start at 100, so the two sets do not overlap.
 */
package org.velreren.video.module.action.passport;

/**
 * 登录的操作action
 */
public final class IPassportAction
{
    /**
     * Declared as a static nested class, so members are reached as IPassportAction.OpenUI.NAME
     * with no instance; it has no instance members.
     */
    public final static class OpenUI
    {

        /**
         * URL_LITE, declared next, is this string with "/lite" appended, but the two are separate
         * literals, so editing one does not change the other.
         */
        public static final String URL = "iqiyi://router/passport";

        // deeplink拉起页面信息
        public static final String URL_LITE = "iqiyi://router/passport/lite";

        /**
         * Four of these key strings begin with key_ and four do not, so each must be copied
         * exactly rather than built from a naming pattern.
         */
        public static final String KEY = "actionid";

        public static final String KEY_LOGINTYPE = "loginType";

        public static final String KEY_TITLE = "title";

        public static final String KEY_BUNDLE = "key_bundle";

        public static final String KEY_H5_AUTH_TITLE = "key_h5_auth_title";

        public static final String KEY_H5_AUTH_ICON_URL = "key_h5_auth_icon_url";

        public static final String KEY_FROM = "key_from";

        public static final String KEY_TOASTLOGINFAILED = "toastLoginFailed";

        /**
         * Page codes are declared out of numeric order and are unique within OpenUI, covering 0 to
         * 41 with 5, 21, 39 and 40 unassigned; MANAGEMENT, a few lines down, holds the lowest
         * value, 0.
         */
        public final static int LOGIN = 1;

        public final static int LOGIN_PWD = 24;

        public static final int LOGIN_MAIL = 23;

        public static final int LOGIN_SNS = 25;

        public static final int WX_LOGIN = 27;

        public final static int MANAGEMENT = 0;

        public static final int QQ_LOGIN = 28;

        public static final int UP_SMS = 26;

        public static final int VERIFY_DEVICE_H5 = 29;

        public final static int LOGIN_PWD_AND_CALLBACK = 30;

        public final static int REGISTER = 4;

        public final static int ACCOUNT_PROTECT = 14;

        public static final int MODIFY_PWD_APPLY_H5 = 22;

        public static final int QRCODE_LOGIN = 11;

        public static final int PHONE_VERIFY = 9;

        public static final int PHONE_NUMBER_H5 = 20;

        public static final int MODIFY_PWD_ENTRANCE = 15;

        public static final int SMS_LOGIN = 10;

        public static final int LOGIN_AND_CALLBACK = 17;

        public static final int MUST_VERIFY_PHONE = 16;

        public static final int BAIDU_LOGIN = 6;

        public static final int PASSPORT_LOGOUT = 37;

        public static final int PASSPORT_LOGOUT_PROCESS_OR_UNFREEZE = 38;

        /**
         * 注销、解冻页面轮询信息验证码状态自己获取，这里避免重复轮询获取，验证信息状态、设备信息单独走个拉起接口，返回数据， 下面是口碑页走的拉起接口
         */
        public static final int PASSPORT_FOR_SECURITY = 41;

        /**
         * Declaration jumps back from 41 to 3 here, so a line's position gives no hint of the next
         * free code.
         */
        public static final int BIND_PHONE = 3;

        public static final int BIND_PHONE_H5 = 8;

        public static final int CHANGE_PHONE = 18;

        public static final int CHANGE_PHONE_H5 = 19;

        public static final int EDIT_PERSON_INFO = 2;

        public static final int LOGIN_AND_FINISH = 7;

        public static final int QRCODE_LOGIN_UNACTIVE = 12;

        public static final int QRCODE_LOGIN_GUID = 13;

        public final static int TRUST_DEVICE = 31;

        public static final int CHECK_SELF_INFO = 32;

        public final static int LOGIN_MOBILE = 33;

        public final static int CHECK_SELF_INFO_FOR_PAOPAO_CALLBACK = 34;

        public final static int LOGIN_BY_FINGER = 35;

        /**
         * 36 is the last declared code, but the highest is 41, held by PASSPORT_FOR_SECURITY.
         */
        public static final int SMS_VERIFY_PAGE = 36;
    }

    /**
     * String identifiers that only match by exact value; eight share the text
     * IPassportAction.BroadCast. followed by the field name, while FINGER_GUIDE_REGISTER and
     * PASSPORT_FINGER_REGISTER_GUIDE_CANCEL use other text, so a value cannot be assumed from its
     * field name.
     */
    public static final class BroadCast
    {
        public static final String LOGIN = "IPassportAction.BroadCast.LOGIN";

        public static final String LOGOUT = "IPassportAction.BroadCast.LOGOUT";

        public static final String LITE_FINISH = "IPassportAction.BroadCast.LITE_FINISH";

        public static final String LITE_COVER_PLAYER = "IPassportAction.BroadCast.LITE_COVER_PLAYER";

        public static final String GET_WX_CODE = "IPassportAction.BroadCast.GET_WX_CODE";

        public static final String WX_LOGIN_SUCCESS = "IPassportAction.BroadCast.WX_LOGIN_SUCCESS";

        public static final String WX_LOGIN_END = "IPassportAction.BroadCast.WX_LOGIN_END";

        public static final String CARD_REFRESH_MYVIP = "IPassportAction.BroadCast.CARD_REFRESH_MYVIP";

        public static final String FINGER_GUIDE_REGISTER = "IPassport.BroadCast.Finger.Register";

        public static final String PASSPORT_FINGER_REGISTER_GUIDE_CANCEL = "PASSPORT_FINGER_REGISTER_GUIDE_CANCEL";

    }

    // 登录
    public static final int ACTION_PASSPORT_PERSONALINFO = 204;

    public static final int ACTION_PASSPORT_VERIFYSTRANGELOGIN = 205;

    public static final int ACTION_PASSPORT_IMPORTCONTACTS = 206;

    /**
     * Codes 100 through 119 are all assigned but listed out of order; with 122, 132 and 133 they
     * form the low range of the outer class.
     */
    public static final int ACTION_PASSPORT_GET_AUTHCOOKIE = 102;

    public static final int ACTION_PASSPORT_GET_USERICON = 105;

    public static final int ACTION_PASSPORT_GET_USERNAME = 104;

    public static final int ACTION_PASSPORT_GET_USERID = 103;

    public static final int ACTION_PASSPORT_GET_USERINFO = 101;

    public static final int ACTION_PASSPORT_GET_ISLOGIN = 100;

    public static final int ACTION_PASSPORT_GET_BAIDU_ISLOGIN = 132;

    public static final int ACTION_PASSPORT_GET_USERPHONE = 106;

    public static final int ACTION_PASSPORT_GET_ISHUANGJINVIP = 108;

    public static final int ACTION_PASSPORT_GET_ISTAIWANVIP = 109;

    public static final int ACTION_PASSPORT_GET_ISMAINLANDVIP = 110;

    public static final int ACTION_PASSPORT_GET_ISBAIJINVIP = 112;

    public static final int ACTION_PASSPORT_GET_ISBAIYINVIP = 111;

    public static final int ACTION_PASSPORT_GET_ISVIPVALID = 107;

    public static final int ACTION_PASSPORT_GET_ISVIPSUSPENDED = 113;

    public static final int ACTION_PASSPORT_GET_ISVIPSUSPENDEDNOW = 114;

    public static final int ACTION_PASSPORT_GET_ISVIPSUSPENDEDFOREVER = 115;

    public static final int ACTION_PASSPORT_GET_ISVIPEXPIRED = 116;

    public static final int ACTION_PASSPORT_GET_ISNEEDBINDPHONE = 117;

    public static final int ACTION_PASSPORT_GET_ISEMAILACTIVITE = 118;

    /**
     * 到期时间
     */
    public static final int ACTION_PASSPORT_GET_VIPDEADLINE = 119;

    public static final int ACTION_PASSPORT_GET_LOGINTYPE = 122;

    public static final int ACTION_PASSPORT_GET_IS_STUDENT_VIP = 133;

    /**
     * 238 to 247 and 250 to 259 are contiguous; 248 and 249 are not used by any constant here.
     */
    public static final int ACTION_PASSPORT_IS_MDEVICE = 238;

    public static final int ACTION_PASSPORT_GET_GENDER = 239;

    /**
     * 公共参数 每次登陆都变，公共参数暂时作为第三方传递认证的项，H5等会用到
     */
    public static final int ACTION_PASSPORT_APPEND_COMMONPARAMS = 240;

    /**
     * 功能为会员的API
     */

    public static final int ACTION_GET_IS_FUN_VIP = 241;

    public static final int ACTION_GET_IS_FUN_VIP_EXPIRED = 242;

    public static final int ACTION_GET_FUN_VIP_EXPIRATIONE_DATA = 243;

    public static final int ACTION_GET_IS_FUN_VIP_SUSPENDED = 244;

    public static final int ACTION_GET_IS_FUN_VIP_SUSPENDED_TEM = 245;

    public static final int ACTION_GET_IS_FUN_VIP_SUSPENDED_FOR = 246;

    public static final int ACTION_GET_IS_RESNSLOGIN_LAST = 247;

    /**
     * 体育会员判断接口
     */
    public static final int ACTION_GET_IS_SPORT_VIP = 250;

    public static final int ACTION_GET_IS_SPORT_VIP_EXPIRED = 251;

    public static final int ACTION_GET_SPORT_VIP_EXPIRATIONE_DATA = 252;

    public static final int ACTION_GET_IS_SPORT_VIP_SUSPENDED = 253;

    public static final int ACTION_GET_IS_SPORT_VIP_SUSPENDED_TEM = 254;

    public static final int ACTION_GET_IS_SPORT_VIP_SUSPENDED_FOR = 255;

    public static final int ACTION_GET_SPORT_VIP_SURPLUS = 256;

    public static final int ACTION_GET_SPORT_VIP_IS_AUTORENEW = 257;

    /** 第二版会员判断接口登录后拿资料后得到值 */

    public static final int ACTION_GET_ALL_VIP_TYPES = 258;

    /**
     * 账户回调
     */

    public static final int ACTION_SET_ONSELFINFO_GUIDE_LISTENER = 259;

    /**
     * 绑定
     */

    public static final int ACTION_BAIDU_BIND = 211;

    /**
     * 百度独立登录绑定
     */
    public static final int ACTION_BAIDU_LOGIN_BIND = 212;

    /**
     * 百度SAPI初始化
     */
    public static final int ACTION_BAIDU_SAPI_INIT = 213;

    /**
     * Values from 200 to 266 are scattered through the rest of the class in no numeric order;
     * check every declaration, deprecated ones included, before picking a new code.
     */
    public static final int ACTION_SHOW_LOGOUT_DIALOG = 214;

    public static final int ACTION_QUERY_VERIFICATION_STATE = 215;

    public static final int ACTION_QUERY_VERIFICATION_STATE_LOGIC = 222;

    public static final int ACTION_OPTLOGIN = 216;

    public static final int ACTION_NIO_OPTBIND = 217;

    public static final int ACTION_BAIDU_CUSTOM_LOGIN = 236;

    public static final int ACTION_PASSPORT_GETBINDINFO = 208;

    public static final int ACTION_PASSPORT_AUTHENTICATION = 202;

    /**
     * 将前端登录的墨盒信息同步到Application层
     */
    public static final int ACTION_PASSPORT_AUTH_UPDATEUSERINFO = 203;


    public static final int ACTION_PASSPORT_UPDATEUSERINFO = 207;

    public static final int ACTION_PASSPORT_LOGINBYAUTH = 200;

    public static final int ACTION_PASSPORT_LOGOUT = 201;

    public static final int ACTION_SET_ONLOGINSUCCESSLISTENER = 220;

    /**
     * 2201 shares its leading digits with 220 but is an unrelated int; comparison sees only the
     * value, so it must stay distinct from every other code here.
     */
    public static final int ACTION_SET_ONLOGINSUCCESSLISTENER_FOR_SCAN = 2201;

    /** 口碑token生成调用接口 **/
    public static final int ACTION_GEN_ATOKEN_PHONE = 235;

    /** 口碑及体育wx上送扫码授权参数 **/
    public static final int ACTION_PASSPORT_SCAN_SUCCESS = 237;
    @Deprecated
    public static final int ACTION_GET_VIPINFO_BOSS = 234;
    public static final int ACTION_CHECK_PASSPORT_AUTHCOOKIE = 263;
    public static final int ACTION_PASSPORT_REGISTER_FINGER_AND_LOGOUT = 265;
    public static final int ACTION_FINGER_LOGOUT = 261;
    @Deprecated
    public static final int ACTION_GET_IS_VIP_FAILED = 233;
    /**
     * From 225 through 247 every value is used by some constant, deprecated ones included; this
     * tennis group fills 227 to 232 in mixed order.
     */
    public static final int ACTION_GET_TENNIS_VIP_EXPIRATIONE_DATA = 229;
    public static final int ACTION_GET_IS_TENNIS_VIP_SUSPENDED_FOR = 232;
    public static final int ACTION_GET_IS_TENNIS_VIP_SUSPENDED_TEM = 231;
    public static final int ACTION_GET_IS_TENNIS_VIP_SUSPENDED = 230;
    public static final int ACTION_GET_IS_TENNIS_VIP_EXPIRED = 228;
    public static final int ACTION_GET_IS_TENNIS_VIP = 227;
    public static final int ACTION_GUIDE_RELOGIN = 226;
    public static final int ACTION_CHECK_HAS_SET_PASSPORT_FINGER = 264;

    /**
     * Deprecated like the two above; its value 225 opens the run that continues unbroken to 247.
     */
    @Deprecated
    public static final int ACTION_GET_DEVICE_PROTECT_STATUS = 225;
    public static final int ACTION_PUSH_MSG_FOR_LOGOUT = 262;
    public static final int ACTION_CHECK_SELFINFO_FOR_PAOPAO_AND_CALLBACK = 266;
    /**
     * 2620 shares leading digits with 262 above but is a separate value, and it is the largest
     * code in the outer class.
     */
    public static final int ACTION_UNREGISTER_PUSH_MSG_FOR_LOGOUT = 2620;
}
