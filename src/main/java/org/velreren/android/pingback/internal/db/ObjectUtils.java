/*
 * Turns a Serializable into bytes with Java serialization, and back.
 */
package org.velreren.android.pingback.internal.db;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Pingbacks as stored bytes (Java serialization).
 */
class ObjectUtils {

    static byte[] object2ByteArray(Serializable object) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the stream's buffered block data into bytes before toByteArray reads
            // them.
            out.close();
            return bytes.toByteArray();
        } catch (Exception e) {
            // Any failure, such as a field that cannot be serialized, gives null instead of an
            // exception, so callers must check for null.
            return null;
        }
    }

    /**
     * Unlike the writer, this method throws on failure, for example on corrupt bytes or an unknown
     * class; the stream is closed either way.
     */
    static Object byteArray2Object(byte[] data) throws Exception {
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
