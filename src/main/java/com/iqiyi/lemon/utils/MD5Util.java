/*
 * Hashes a string to a fixed hex key: the 16-byte digest becomes 32 lower-case hex characters.
 */
package com.iqiyi.lemon.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5Util {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the string; empty for null.
     */
    public static String string2MD5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed as ff
                // rather than as a sign-extended int.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
