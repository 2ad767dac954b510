package org.velreren.android.video.ui.account.util;

import android.text.TextUtils;

/**
 * Masked forms of a phone number or an email for display, e.g. "138****5678".
 */
public class FormatStringUtils {

    /**
     * Hides the middle of the number; a number outside mainland China gets its "+area code " in
     * front.
     */
    public static String getFormatNumber(String areaCode, String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        String masked = phoneNumber;
        if (phoneNumber.length() > 7) {
            masked = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(phoneNumber.length() - 4);
        }
        if (TextUtils.isEmpty(areaCode) || "86".equals(areaCode)) {
            return masked;
        }
        return "+" + areaCode + " " + masked;
    }

    /**
     * Keeps the first character of the name and the domain: "a***@mail.example".
     */
    public static String getFormatEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        return email.charAt(0) + "***" + email.substring(at);
    }
}
