/*
 * Resolves which of three mobile operators the device's SIM belongs to and returns an OPERATOR
 * value. Both methods first read an integer saved under "operator_id" through SPAdapter. Only when
 * that value is absent (-1) do they fall back to TelephonyManager: getOperatorType reads the
 * subscriber ID if READ_PHONE_STATE is granted, while getOperatorTypeV2 reads the SIM operator
 * string with no permission check. The prefix of that string picks the enum constant, and any
 * exception along the way is printed and turns the result into UNKNOWN.
 */
package com.velreren.baselib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.velreren.baselib.adapter.DebugLogAdapter;
import com.velreren.baselib.adapter.SPAdapter;

/**
 * 运营商相关的Util类
 */
public class OperatorUtil {

    private static final String TAG = "Setting_Flow";

    /**
     * UNKNOWN is the result of every path that finds no match, including a denied permission, an
     * empty string or an unrecognized prefix.
     */
    public static enum OPERATOR {
        UNKNOWN,
        China_Mobile,
        China_Telecom,
        China_Unicom
    }

    /**
     * 获取手机卡的运营商类型
     */
    public static OPERATOR getOperatorType(Context context) {
        // Starts as UNKNOWN, so a saved id other than 1, 2 or 3 (for example 7) falls through the
        // switch, which has no default, and is returned unchanged.
        OPERATOR operator = OPERATOR.UNKNOWN;
        try {
            // -1 is the default when nothing is saved, and only that value routes control to the
            // telephony branch, so any saved id takes precedence over the SIM.
            int operator_id = SPAdapter.get(context, "operator_id", -1);
            DebugLogAdapter.log(TAG, "operator_id:", operator_id);
            //check sp.
            if (operator_id != -1) {
                switch (operator_id) {
                    case 1:
                        operator = OPERATOR.China_Unicom;
                        break;
                    case 2:
                        operator = OPERATOR.China_Mobile;
                        break;
                    case 3:
                        operator = OPERATOR.China_Telecom;
                        break;
                }
            } else {
                //read from IMSI.
                if (ContextCompat.checkSelfPermission(context,
                        Manifest.permission.READ_PHONE_STATE) == PackageManager
                        .PERMISSION_GRANTED) {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context
                            .TELEPHONY_SERVICE);
                    String IMSI = tm.getSubscriberId();
                    if (!TextUtils.isEmpty(IMSI)) {
                        // Matching is by prefix only, so "460011234567890" starts with "46001" and
                        // yields China_Unicom. The three branches use disjoint prefix sets, so
                        // their order does not change the result.
                        if ((IMSI.startsWith("46001") || IMSI.startsWith("46006") ||
                                IMSI.startsWith("46009"))) {
                            operator = OPERATOR.China_Unicom;
                            DebugLogAdapter.log(TAG, "get operator from imsi.(unicom)");
                        } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002") ||
                                IMSI.startsWith("46007")) {
                            operator = OPERATOR.China_Mobile;
                            DebugLogAdapter.log(TAG, "get operator from imsi.(mobile)");
                        } else if (IMSI.startsWith("46003") || IMSI.startsWith("46011") ||
                                IMSI.startsWith("46005")) {
                            operator = OPERATOR.China_Telecom;
                            DebugLogAdapter.log(TAG, "get operator from imsi.(telecom)");
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
            operator = OPERATOR.UNKNOWN;
        }
        return operator;
    }


    /**
     * 获取手机卡的运营商类型
     * getOperatorTypeV2不申请android.permission.READ_PHONE_STATE权限
     */
    public static OPERATOR getOperatorTypeV2(Context context) {
        OPERATOR operator = OPERATOR.UNKNOWN;
        try {
            int operator_id = SPAdapter.get(context, "operator_id", -1);
            // Logs under its own literal tag rather than TAG.
            DebugLogAdapter.log("OperatorUtil", "operator_id:", operator_id);
            //check sp.
            if (operator_id != -1) {
                switch (operator_id) {
                    case 1:
                        operator = OPERATOR.China_Unicom;
                        break;
                    case 2:
                        operator = OPERATOR.China_Mobile;
                        break;
                    case 3:
                        operator = OPERATOR.China_Telecom;
                        break;
                }
            } else {
                // Unlike getOperatorType, no permission check comes before this call.
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Returns UNKNOWN early when the telephony service is unavailable, before any
                // string is read.
                if (tm == null) {
                    return OPERATOR.UNKNOWN;
                }
                // The operator string is checked against the same prefix table as in
                // getOperatorType, so both methods map a given prefix to the same constant.
                String IMSI = tm.getSimOperator();
                if (!TextUtils.isEmpty(IMSI)) {
                    if ((IMSI.startsWith("46001") || IMSI.startsWith("46006") ||
                            IMSI.startsWith("46009"))) {
                        operator = OPERATOR.China_Unicom;
                    } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002") ||
                            IMSI.startsWith("46007")) {
                        operator = OPERATOR.China_Mobile;
                    } else if (IMSI.startsWith("46003") || IMSI.startsWith("46011") ||
                            IMSI.startsWith("46005")) {
                        operator = OPERATOR.China_Telecom;
                    }
                }
            }
        } catch (Exception e) {
            ExceptionUtils.printStackTrace(e);
            operator = OPERATOR.UNKNOWN;
        }
        return operator;
    }
}
