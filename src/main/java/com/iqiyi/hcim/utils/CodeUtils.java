/*
 * Two small helpers: checkNotNull returns its argument or throws NullPointerException for null,
 * and closeStream closes a stream, skipping null and logging any failure instead of throwing.
 */
package com.iqiyi.hcim.utils;

import java.io.Closeable;

public class CodeUtils {

    public static <T> T checkNotNull(T object) {
        if (object == null) {
            throw new NullPointerException();
        }
        return object;
    }

    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
                L.w(e);
            }
        }
    }
}
