/*
 * Parses a VIP-info reply into a UserInfo.LoginResponse that holds only the four VIP holders,
 * leaving the account fields unset. Each holder starts with code "A00301" and keeps it when the
 * reply's code is not "A00000". On success, a holder whose info block exists gets the reply's code
 * plus its fields, and a holder whose block is missing gets a null code. The response is returned
 * on every path, even after an exception, in whatever state filling had reached.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONObject;

/**
 * 获取vip信息
 */
public class VipResponseParser extends AbsParser<UserInfo.LoginResponse> {
    @Override
    public UserInfo.LoginResponse parse(JSONObject json) {

        final UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        UserInfo.Vip vip = new UserInfo.Vip();
        UserInfo.TennisVip tennisVip = new UserInfo.TennisVip();
        UserInfo.FunVip funVip = new UserInfo.FunVip();
        UserInfo.SportVip sportVip = new UserInfo.SportVip();
        response.tennisVip = tennisVip;
        response.vip = vip;
        response.funVip = funVip;
        response.sportVip = sportVip;

        // The preset means an early return for a failing code leaves every holder with "A00301"
        // rather than null. In that case the reply's own code is not copied into the holders.
        vip.code = "A00301";
        tennisVip.code = "A00301";
        funVip.code = "A00301";
        sportVip.code = "A00301";
        try {
            String code = readString(json, "code");
            JSONObject jsonData;

            // A reply with any other code returns here without reading data.
            if (!"A00000".equals(code)) {
                return response;
            } else {
                jsonData = readObj(json, "data");
            }

            // The blocks are handled in a fixed order. If an exception stops one block, the
            // holders after it keep "A00301".
            JSONObject qiyiVipInfo = readObj(jsonData, "qiyi_vip_info");
            JSONObject qiyiTennisVipInfo = readObj(jsonData, "qiyi_tennis_vip");
            JSONObject qiyiFunVipInfo = readObj(jsonData, "fun_vip");
            JSONObject qiyiSportVipInfo = readObj(jsonData, "sport_vip");
            JSONObject deadline;

            // The per-holder code records which VIP kinds the reply contained. After success, the
            // reply's code means the block was present and null means it was absent.
            if (qiyiVipInfo != null) {
                vip.code = code;
                vip.autoRenew = readString(qiyiVipInfo, "autoRenew");
                vip.level = readString(qiyiVipInfo, "level");
                vip.v_type = readString(qiyiVipInfo, "vipType");
                // Unlike LoginResponseParser, only payType is read, with no pay_type fallback, and
                // name and channel are not filled.
                vip.pay_type = readString(qiyiVipInfo, "payType");
                vip.status = readString(qiyiVipInfo, "status");
                vip.type = readString(qiyiVipInfo, "type");
                vip.surplus = readString(qiyiVipInfo, "surplus");

                deadline = readObj(qiyiVipInfo, "deadline");
                if (deadline != null) {
                    vip.deadline = readString(deadline, "date");
                }
            } else {
                vip.code = null;
            }

            if (qiyiTennisVipInfo != null) {
                tennisVip.code = code;
                tennisVip.autoRenew = readString(qiyiTennisVipInfo, "autoRenew");
                tennisVip.level = readString(qiyiTennisVipInfo, "level");
                tennisVip.v_type = readString(qiyiTennisVipInfo, "vipType");
                tennisVip.pay_type = readString(qiyiTennisVipInfo, "payType");
                tennisVip.status = readString(qiyiTennisVipInfo, "status");
                tennisVip.type = readString(qiyiTennisVipInfo, "type");
                tennisVip.surplus = readString(qiyiTennisVipInfo, "surplus");

                deadline = readObj(qiyiTennisVipInfo, "deadline");
                if (deadline != null) {
                    tennisVip.deadline = readString(deadline, "date");
                }
            } else {
                tennisVip.code = null;
            }

            if (qiyiFunVipInfo != null) {
                funVip.code = code;
                funVip.autoRenew = readString(qiyiFunVipInfo, "autoRenew");
                funVip.level = readString(qiyiFunVipInfo, "level");
                funVip.v_type = readString(qiyiFunVipInfo, "vipType");
                funVip.pay_type = readString(qiyiFunVipInfo, "payType");
                funVip.status = readString(qiyiFunVipInfo, "status");
                funVip.type = readString(qiyiFunVipInfo, "type");
                funVip.surplus = readString(qiyiFunVipInfo, "surplus");

                deadline = readObj(qiyiFunVipInfo, "deadline");
                if (deadline != null) {
                    funVip.deadline = readString(deadline, "date");
                }
            } else {
                funVip.code = null;
            }

            if (qiyiSportVipInfo != null) {
                sportVip.code = code;
                sportVip.autoRenew = readString(qiyiSportVipInfo, "autoRenew");
                sportVip.level = readString(qiyiSportVipInfo, "level");
                sportVip.v_type = readString(qiyiSportVipInfo, "vipType");
                sportVip.pay_type = readString(qiyiSportVipInfo, "payType");
                sportVip.status = readString(qiyiSportVipInfo, "status");
                sportVip.type = readString(qiyiSportVipInfo, "type");
                sportVip.surplus = readString(qiyiSportVipInfo, "surplus");

                deadline = readObj(qiyiSportVipInfo, "deadline");
                if (deadline != null) {
                    sportVip.deadline = readString(deadline, "date");
                }
            } else {
                sportVip.code = null;
            }

            return response;
        } catch (Exception e) {
            // Exceptions are only printed. The partly filled response is still returned, so unlike
            // the login parser this method never returns null.
            e.printStackTrace();
        }

        return response;
    }
}
