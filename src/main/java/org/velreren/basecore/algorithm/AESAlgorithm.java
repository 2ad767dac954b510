/*
 * encrypt and decrypt are mirror images. Text goes UTF-8 bytes, then AES-CBC with PKCS5 padding,
 * then Base64 without line breaks, and back the same way. Both build a fresh Cipher on every call
 * through cipher(). A null input or any exception gives "", so an empty result from decrypt looks
 * the same as an empty plaintext.
 */
package org.velreren.basecore.algorithm;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of short texts stored on the device. The result is Base64 text; a failure gives "".
 */
public class AESAlgorithm {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * Both the key and the IV come from this constant, so the same text always encrypts to the
     * same output.
     */
    private static final String KEY_SEED = "org.velreren.basecore.algorithm.AESAlgorithm";

    public static String encrypt(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE);
            // NO_WRAP keeps the output on a single line.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String encrypted) {
        if (encrypted == null) {
            return "";
        }
        try {
            Cipher cipher = cipher(Cipher.DECRYPT_MODE);
            // A wrong key, bad padding or broken Base64 makes this throw, and the catch turns that
            // into "".
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The 32-byte SHA-256 digest is split in two: bytes 0–15 become the 128-bit AES key and bytes
     * 16–31 the IV.
     */
    private static Cipher cipher(int mode) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(UTF8));
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        System.arraycopy(digest, 16, iv, 0, 16);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}
