/*
 * Builds a UserInfo.LoginResponse from a login-style reply, where the constructor's action value
 * decides whether the account fields sit directly under data or under data.login_userinfo. The
 * four VIP holders are attached first, so every non-null result carries them even when they stay
 * empty. Status fields under data are read before the success check, so callers get them on
 * failure codes too. Profile, VIP and guide fields are filled only for "A00000". Update flags,
 * when present, are written to shared preferences, and any exception makes parse return null.
 */
package com.iqiyi.passportsdk.iface.parser;

import android.content.Context;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import org.json.JSONObject;
import org.velreren.basecore.utils.SharedPreferencesFactory;

public class LoginResponseParser extends AbsParser<UserInfo.LoginResponse> {

    public static final int ACTION_LOGIN = 0;   // 新登录
    public static final int ACTION_VERIFY_NEWDEVICE = 1; // 验证短信
    public static final int ACTION_VERIFICATION_PHONE = 2; //验证手机
    public static final int ACTION_OPT_LOGIN = 3; // 一键登录

    /**
     * 登录接口的解析比较特殊，因为这个接口有可能是普通登录接口，也有可能是新设备验证登录，
     * 还有可能是app端手机快捷登录、或是验证我的手机
     * 如果是新设备验证登录，需要给值parser_action = 1;
     */
    private int parser_action = 0;
    /**
     * Callers pass one of the ACTION_ constants. Only ACTION_VERIFY_NEWDEVICE changes how parse
     * walks the JSON; the other values take the same path.
     */
    public LoginResponseParser(int parser_action) {

        this.parser_action = parser_action;
    }
    @Override
    public UserInfo.LoginResponse parse(JSONObject json) {
        try {
            final UserInfo.LoginResponse response = new UserInfo.LoginResponse();
            String code = readString(json, "code");
            JSONObject data = readObj(json, "data");
            response.msg = readString(json,"msg","");
            response.code = code;
            // The holders are created and attached before any early return, so every non-null
            // result has non-null vip, tennisVip, funVip and sportVip.
            UserInfo.Vip vip = new UserInfo.Vip();
            UserInfo.TennisVip tennisVip = new UserInfo.TennisVip();
            UserInfo.FunVip funVip = new UserInfo.FunVip();
            UserInfo.SportVip sportVip = new UserInfo.SportVip();
            response.vip = vip;
            response.tennisVip = tennisVip;
            response.funVip = funVip;
            response.sportVip = sportVip;
            // Without data the response carries only code and msg, plus the empty VIP holders.
            if (data == null)
                return response;

            // These fields are read before the code check, so the early return for a non-"A00000"
            // code still hands them to the caller. When the keys are absent, needcode falls back
            // to 0 and the booleans fall back to false.
            response.token = readString(data, "token", "");
            response.newdevice_phone = readString(data, "phone", "");
            response.newdevice_area_code = readString(data, "area_code", "");
            response.newDeviceBindPhone = readBoolean(data, "guide_to_bind_phone", false);
            response.need_up_msg = readBoolean(data, "need_up_msg", false);
            response.recommend_qrcode = readBoolean(data, "recommend_qrcode", false);
            response.master_device = readString(data, "master_device", "");
            response.isNeedCode = readInt(data, "needcode", 0);
            response.imgtype = readInt(data, "imgtype");


            // Any code other than "A00000" ends parsing here. Profile, VIP and guide fields stay
            // unset, and the VIP holders get no code.
            if (!"A00000".equals(code)) {
                return response;
            } else {
                // For new-device verification the account payload is nested one level deeper,
                // under login_userinfo. From here on, data points to that inner object, and a
                // missing inner object yields null rather than a partial response.
                if(parser_action == ACTION_VERIFY_NEWDEVICE) {
                    data = readObj(data, "login_userinfo");
                    if (data == null)
                        return null;
                }
            }

            // Every lookup below uses the possibly replaced data. Under ACTION_VERIFY_NEWDEVICE,
            // token and the fields read above come from the outer object, while these come from
            // login_userinfo.
            JSONObject qiyiVipInfo = readObj(data, "qiyi_vip_info");
            JSONObject qiyiTennisVipInfo = readObj(data, "qiyi_tennis_vip");
            JSONObject qiyiFunVipInfo = readObj(data, "fun_vip");
            JSONObject qiyiSportVipInfo = readObj(data, "sport_vip");
            JSONObject userInfo = readObj(data, "userinfo");
            JSONObject guid = readObj(data, "guid");
            JSONObject update_ItmesJSON = readObj(data, "update_items");
            // The guid block is optional; its four strings stay unset when it is absent.
            if (guid != null) {
                response.privilege_content = readString(guid, "privilege_content");
                response.choose_content = readString(guid, "choose_content");
                response.accept_notice = readString(guid, "accept_notice");
                response.bind_type = readString(guid, "bind_type");
            }

            // 判断是否为弱账号
            response.insecure_account = readInt(data, "insecure_account");
            // cookie_qencry
            response.cookie_qencry = readString(data, "authcookie");

            response.setUserId(readString(userInfo, "uid"));
            response.uname = readString(userInfo, "nickname");
            response.phone = readString(userInfo, "phone");
            response.area_code = readString(userInfo, "area_code");
            response.email = readString(userInfo, "email");
            response.icon = readString(userInfo, "icon");
            response.accountType = readString(userInfo, "accountType");
            response.email = readString(userInfo, "email");
            response.edu = readString(userInfo, "edu");
            response.birthday =  readString(userInfo, "birthday");
            response.self_intro = readString(userInfo, "self_intro");
            response.gender = readString(userInfo, "gender");
            response.province = readString(userInfo, "province");
            response.city =  readString(userInfo, "city");

            response.real_name = readString(userInfo, "real_name");
            response.work = readString(userInfo, "work");
            response.activated = readString(userInfo, "activated");

            // VIP codes are copied only on the success path. A holder whose info block is missing
            // therefore still carries "A00000", with its other fields empty.
            vip.code = code;
            tennisVip.code = code;
            funVip.code = code;
            sportVip.code = code;

            JSONObject deadline;
            // Each of the four VIP blocks is parsed the same way. A missing block leaves its
            // holder with only the code set.
            if (qiyiVipInfo != null) {
                vip.level = readString(qiyiVipInfo, "level");
                vip.status = readString(qiyiVipInfo, "status");
                vip.pay_type = readString(qiyiVipInfo, "payType");
                // The reply may carry payType or pay_type. The camel-case key wins, and pay_type
                // is read only when PsdkUtils.isEmpty reports the first value empty.
                if (PsdkUtils.isEmpty(vip.pay_type)) {
                    vip.pay_type = readString(qiyiVipInfo, "pay_type");
                }

                vip.name = readString(qiyiVipInfo, "name", "");
                vip.v_type = readString(qiyiVipInfo, "vipType");
                vip.type = readString(qiyiVipInfo, "type");
                // Only the date string inside the deadline object is kept; without that object,
                // vip.deadline stays unset.
                deadline = readObj(qiyiVipInfo, "deadline");
                if (deadline != null) {
                    vip.deadline = readString(deadline, "date", "");
                }

                vip.surplus = readString(qiyiVipInfo, "surplus", "");
                vip.channel = readString(qiyiVipInfo, "channel", "");
                vip.autoRenew = readString(qiyiVipInfo, "autoRenew", "");
            }

            if (qiyiTennisVipInfo != null) {
                tennisVip.level = readString(qiyiTennisVipInfo, "level");
                tennisVip.status = readString(qiyiTennisVipInfo, "status");
                tennisVip.pay_type = readString(qiyiTennisVipInfo, "payType");
                if (PsdkUtils.isEmpty(tennisVip.pay_type)) {
                    tennisVip.pay_type = readString(qiyiTennisVipInfo, "pay_type");
                }
                tennisVip.name = readString(qiyiTennisVipInfo, "name", "");
                tennisVip.v_type = readString(qiyiTennisVipInfo, "vipType");
                tennisVip.type = readString(qiyiTennisVipInfo, "type");
                deadline = readObj(qiyiTennisVipInfo, "deadline");
                if (deadline != null) {
                    tennisVip.deadline = readString(deadline, "date", "");
                }

                tennisVip.surplus = readString(qiyiTennisVipInfo, "surplus", "");
                tennisVip.channel = readString(qiyiTennisVipInfo, "channel", "");
                tennisVip.autoRenew = readString(qiyiTennisVipInfo, "autoRenew", "");
            }

            if (qiyiFunVipInfo != null) {
                funVip.level = readString(qiyiFunVipInfo, "level");
                funVip.status = readString(qiyiFunVipInfo, "status");
                funVip.pay_type = readString(qiyiFunVipInfo, "payType");
                if (PsdkUtils.isEmpty(funVip.pay_type)) {
                    funVip.pay_type = readString(qiyiFunVipInfo, "pay_type");
                }
                funVip.name = readString(qiyiFunVipInfo, "name", "");
                funVip.v_type = readString(qiyiFunVipInfo, "vipType");
                funVip.type = readString(qiyiFunVipInfo, "type");
                deadline = readObj(qiyiFunVipInfo, "deadline");
                if (deadline != null) {
                    funVip.deadline = readString(deadline, "date", "");
                }

                funVip.surplus = readString(qiyiFunVipInfo, "surplus", "");
                funVip.channel = readString(qiyiFunVipInfo, "channel", "");
                funVip.autoRenew = readString(qiyiFunVipInfo, "autoRenew", "");
            }

            if (qiyiSportVipInfo != null) {
                sportVip.level = readString(qiyiSportVipInfo, "level");
                sportVip.status = readString(qiyiSportVipInfo, "status");
                sportVip.pay_type = readString(qiyiSportVipInfo, "payType");
                if (PsdkUtils.isEmpty(sportVip.pay_type)) {
                    sportVip.pay_type = readString(qiyiSportVipInfo, "pay_type");
                }
                sportVip.name = readString(qiyiSportVipInfo, "name", "");
                sportVip.v_type = readString(qiyiSportVipInfo, "vipType");
                sportVip.type = readString(qiyiSportVipInfo, "type");
                deadline = readObj(qiyiSportVipInfo, "deadline");
                if (deadline != null) {
                    sportVip.deadline = readString(deadline, "date", "");
                }

                sportVip.surplus = readString(qiyiSportVipInfo, "surplus", "");
                sportVip.channel = readString(qiyiSportVipInfo, "channel", "");
                sportVip.autoRenew = readString(qiyiSportVipInfo, "autoRenew", "");
            }

            //在登录接口里面有这个字段，才处理
            if(update_ItmesJSON != null) {
                // org.json getBoolean throws when a flag is missing or is not a boolean, which
                // lands in the catch below and makes parse return null. All five flags are read
                // before any is stored, so a bad flag means none of them is saved.
                boolean NICK = update_ItmesJSON.getBoolean("NICK");
                boolean GENDER = update_ItmesJSON.getBoolean("GENDER");
                boolean ICON = update_ItmesJSON.getBoolean("ICON");
                boolean SELF_INTRO = update_ItmesJSON.getBoolean("SELF_INTRO");
                boolean BIRTHDAY = update_ItmesJSON.getBoolean("BIRTHDAY");
                // The flags are persisted under their own names in the passport SDK preference
                // file rather than in the returned response. This step needs Passport to have an
                // application context.
                Context context = Passport.getApplicationContext();
                SharedPreferencesFactory.set(context, "NICK", NICK, "com.iqiyi.passportsdk.SharedPreferences");
                SharedPreferencesFactory.set(context, "GENDER", GENDER, "com.iqiyi.passportsdk.SharedPreferences");
                SharedPreferencesFactory.set(context, "ICON", ICON, "com.iqiyi.passportsdk.SharedPreferences");
                SharedPreferencesFactory.set(context, "SELF_INTRO", SELF_INTRO, "com.iqiyi.passportsdk.SharedPreferences");
                SharedPreferencesFactory.set(context, "BIRTHDAY", BIRTHDAY, "com.iqiyi.passportsdk.SharedPreferences");
            }

            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
