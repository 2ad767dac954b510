/*
 * Supplies the fixed heartbeat frame that Connector.ping sends: a constant three-byte array
 * starting with the inherited MAGIC byte, also given as a UTF-8 string.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.HCTools;

class ConnectorHeartbeat extends Mana {

    private final byte[] DATA = { MAGIC, (byte) 0x00, (byte) 0x00 };


    @Override
    public String toStream() {
        try {
            return new String(toByteArray(), CHARSET_UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public byte[] toByteArray() {
        return DATA;
    }


    @Override
    public String toString() {
        return HCTools.toString(toByteArray());
    }
}
