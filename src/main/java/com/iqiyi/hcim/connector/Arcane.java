package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.encode.EncoderUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A packet with a body: its Spell and the body.
 */
public class Arcane extends Mana {

    private static final int MAX_BODY_LENGTH = 4 * 1024 * 1024;

    private final Spell spell;
    private final byte[] body;

    public Arcane(Spell spell, byte[] body) {
        this.spell = spell;
        this.body = body;
    }

    public Spell getSpell() {
        return spell;
    }

    public byte[] getBody() {
        return body;
    }

    /**
     * Reads the next packet of the stream; null for a packet without body (a heartbeat). A packet
     * that does not start with MAGIC, or whose body does not match its MD5, is an IOException.
     */
    public static Arcane readFrom(DataInputStream in) throws IOException {
        if (in.readByte() != MAGIC) {
            throw new IOException("Bad packet start");
        }
        int business = in.readUnsignedByte();
        if (in.readUnsignedByte() == 0) {
            return null;
        }
        int length = in.readInt();
        if (length < 0 || length > MAX_BODY_LENGTH) {
            throw new IOException("Bad packet length: " + length);
        }
        byte[] md5 = new byte[16];
        in.readFully(md5);
        byte[] body = new byte[length];
        in.readFully(body);
        if (!Arrays.equals(md5, EncoderUtils.encodeMD5Byte(body))) {
            throw new IOException("Packet body does not match its MD5");
        }
        return new Arcane(Spell.build(business, length, md5), body);
    }

    @Override
    public byte[] toByteArray() {
        ByteBuffer buffer = ByteBuffer.allocate(3 + 4 + 16 + body.length);
        buffer.put(MAGIC).put((byte) spell.getBusiness()).put((byte) 1);
        buffer.putInt(body.length).put(spell.getMd5()).put(body);
        return buffer.array();
    }

    @Override
    public String toStream() {
        try {
            return new String(body, CHARSET_UTF8);
        } catch (Exception e) {
            return "";
        }
    }
}
