package com.iqiyi.hcim.connector;

/**
 * A packet as the connection sends it: its bytes on the wire.
 */
public class PacketConverter {

    private final Mana mana;

    public PacketConverter(Mana mana) {
        this.mana = mana;
    }

    public byte[] toByteArray() {
        return mana.toByteArray();
    }

    @Override
    public String toString() {
        return mana.toString();
    }
}
