package com.iqiyi.hcim.utils.encode;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncoderUtils {

    public static byte[] encodeMD5Byte(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The middle 16 of the 32 hex digits of the text's MD5.
     */
    public static String encode16BitMD5(String text) {
        byte[] md5 = encodeMD5Byte(String.valueOf(text).getBytes(Charset.forName("UTF-8")));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.substring(8, 24);
    }

    /**
     * The number in hex, left-padded with zeros to the given length (longer numbers keep their
     * length).
     */
    public static String toHexStr(long value, int length) {
        StringBuilder hex = new StringBuilder(Long.toHexString(value));
        while (hex.length() < length) {
            hex.insert(0, '0');
        }
        return hex.toString();
    }
}
