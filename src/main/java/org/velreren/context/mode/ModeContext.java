package org.velreren.context.mode;

import java.util.Locale;

/**
 * The edition and language the app runs in.
 */
public class ModeContext {

    /**
     * This app is the mainland edition only.
     */
    public static boolean isTaiwanMode() {
        return false;
    }

    /**
     * The system language as language_COUNTRY, e.g. zh_CN.
     */
    public static String getSysLangString() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.length() == 0 ? locale.getLanguage() : locale.getLanguage() + "_" + country;
    }
}
