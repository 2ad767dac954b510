/*
 * Utility methods for XMPP-style addresses. They build a message id from a user id, the current
 * time, the device kind and an MD5 of the recipient. They split a group "from" address into its
 * group part and nickname, pull the user part out of a JID, and build a JID from a numeric id and
 * the configured service name.
 */
package com.iqiyi.hcim.utils.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.hcim.core.im.HCSDK;
import com.iqiyi.hcim.utils.HCTools;
import com.iqiyi.hcim.utils.NumUtils;
import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XMPPUtils {
    private static final Pattern JID_PATTERN = Pattern.compile(
            "^(\\w+)@(muc\\.)?(\\w+)(/(.+))?$"
    );

    @Deprecated
    public static String genMessageId(final Context context, long qiyiId, final String to) {
        // The id concatenates the hex form of qiyiId, the hex form of this timestamp, a 1 for
        // tablets or 0 otherwise, and the 16-bit MD5 encoding of the recipient.
        final long timeInt = System.currentTimeMillis();
        final String qiyiIdStr = EncoderUtils.toHexStr(qiyiId, 8);
        final String timeStr = EncoderUtils.toHexStr(timeInt, 11);
        final String toStr = EncoderUtils.encode16BitMD5(to);
        return qiyiIdStr + timeStr + (HCTools.isTablet(context) ? 1 : 0) + toStr;
    }

    public static String[] getGroupIdAndNicknameByFrom(String from) {
        String result[] = {"", ""};

        try {

            if(!TextUtils.isEmpty(from)){
                result[0] = from.substring(0, from.indexOf("@muc.")) + "@muc.";
                result[1] = from.contains("/") ? from.substring(from.lastIndexOf("/") + 1, from.length()) : "";
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }

    @Deprecated
    public static String genMessageId(final Context context, final String qiyiId, final String to) {
        // Converts the string id with NumUtils.parseLong and reuses the numeric overload.
        return genMessageId(context, NumUtils.parseLong(qiyiId), to);
    }

    public static String parseUserId(String str) {
        if (TextUtils.isEmpty(str)) return str;

        final Matcher matcher = JID_PATTERN.matcher(str);

        // Input that does not match the pattern, such as a bare id or a host with a dot, is
        // returned unchanged.
        if (matcher.find()) {
            return matcher.group(1);
        }

        return str;
    }

    public static String getJabberID(long qiyiId) {
        // For example, id 42 becomes "42@" followed by the service name from the HCSDK config.
        return qiyiId + "@" + HCSDK.INSTANCE.getConfig().getServiceName();
    }

}
