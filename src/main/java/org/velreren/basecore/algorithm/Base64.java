package org.velreren.basecore.algorithm;

/**
 * Base64 of the base library; the flags are those of android.util.Base64.
 */
public class Base64 {

    public static byte[] encode(byte[] input, int flags) {
        return android.util.Base64.encode(input, flags);
    }
}
