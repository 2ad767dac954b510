package org.velreren.basecore.algorithm;

import java.security.MessageDigest;

/**
 * MD5 of a text as 32 lower-case hex digits; "" for null or on failure.
 */
public class MD5Algorithm {

    public static String md5(String str) {
        if (str == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
