package com.iqiyi.hcim.connector;

/**
 * A packet of the connector's wire format. Every packet starts with MAGIC, then the business byte
 * and a flag byte; a packet with flag 0 ends there (the heartbeat: MAGIC, 0, 0). With flag 1 the
 * body follows: its length (4 bytes, big-endian), the MD5 of the body (16 bytes), the body.
 */
abstract class Mana {

    static final byte MAGIC = (byte) 0x51;
    static final String CHARSET_UTF8 = "UTF-8";

    public abstract byte[] toByteArray();

    public abstract String toStream();
}
