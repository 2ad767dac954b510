package com.iqiyi.hcim.connector;

/**
 * The header of a packet with a body: which business the body belongs to (2 push, 3 QIM), its
 * length and its MD5.
 */
public class Spell {

    private final int business;
    private final int length;
    private final byte[] md5;

    private Spell(int business, int length, byte[] md5) {
        this.business = business;
        this.length = length;
        this.md5 = md5;
    }

    public static Spell build(int business, int length, byte[] md5) {
        return new Spell(business, length, md5);
    }

    public int getBusiness() {
        return business;
    }

    public int getLength() {
        return length;
    }

    public byte[] getMd5() {
        return md5;
    }
}
