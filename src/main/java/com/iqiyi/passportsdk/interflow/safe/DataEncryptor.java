/*
 * Encrypts and decrypts strings exchanged between apps, using a key derived from a per-request
 * long. cipher hashes the long's 8 big-endian bytes with SHA-256 and takes the first 16 bytes as
 * the AES key, so both sides derive the same key from the same long. Empty or null input is
 * returned unchanged, and any failure returns null.
 */
package com.iqiyi.passportsdk.interflow.safe;

import android.text.TextUtils;
import android.util.Base64;

import com.iqiyi.passportsdk.utils.PassportLog;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 跨应用传递的字段加密：AES，密钥为请求key的SHA-256前16字节，结果Base64
 */
public class DataEncryptor {

    private static final String TAG = "DataEncryptor";
    private static final SecureRandom RANDOM = new SecureRandom();

    private DataEncryptor() {
    }

    /**
     * 每次请求新生成的key，双方都用它加解密
     */
    public static long generateRequestKey() {
        // Any long value can come out, including 0 and negative numbers.
        return RANDOM.nextLong();
    }

    public static String encrypt(String data, long requestKey) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        try {
            // Text is encoded as UTF-8 before encryption, and Base64 without line wrapping keeps
            // the result on one line.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, requestKey).doFinal(data.getBytes(Charset.forName("UTF-8")));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            PassportLog.d(TAG, "encrypt:%s", e.getMessage());
            return null;
        }
    }

    /**
     * 解不开时返回null
     */
    public static String decrypt(String data, long requestKey) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        try {
            // Bad Base64, a wrong key or broken padding each throw and end in the catch below.
            byte[] out = cipher(Cipher.DECRYPT_MODE, requestKey).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, Charset.forName("UTF-8"));
        } catch (Exception e) {
            PassportLog.d(TAG, "decrypt:%s", e.getMessage());
            return null;
        }
    }

    private static Cipher cipher(int mode, long requestKey) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(ByteBuffer.allocate(8).putLong(requestKey).array());
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"));
        return cipher;
    }
}
