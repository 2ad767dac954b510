/*
 * Tests the connector's packet framing. A packet is built from a Spell that carries business 3,
 * the body length and the body's MD5, followed by the body. Arcane.readFrom returns null for a
 * heartbeat, returns the packet after it, and throws IOException when one bit of the packet is
 * changed.
 */
package com.iqiyi.hcim.connector;

import com.iqiyi.hcim.utils.encode.EncoderUtils;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

public class ArcaneTest {

    /**
     * Joins the byte arrays in order into one stream, so a second read starts right where the
     * first one stopped.
     */
    private static DataInputStream stream(byte[]... packets) {
        int length = 0;
        for (byte[] packet : packets) {
            length += packet.length;
        }
        byte[] all = new byte[length];
        int at = 0;
        for (byte[] packet : packets) {
            System.arraycopy(packet, 0, all, at, packet.length);
            at += packet.length;
        }
        return new DataInputStream(new ByteArrayInputStream(all));
    }

    @Test
    public void packetsAndHeartbeatsAreReadInTurn() throws IOException {
        byte[] body = "qim".getBytes(StandardCharsets.UTF_8);
        byte[] packet = new Arcane(Spell.build(3, body.length, EncoderUtils.encodeMD5Byte(body)), body).toByteArray();
        DataInputStream in = stream(new ConnectorHeartbeat().toByteArray(), packet);

        // The heartbeat reads as null, and the stream is left just past it, so the next call gets
        // the packet.
        assertNull(Arcane.readFrom(in));
        Arcane arcane = Arcane.readFrom(in);
        assertEquals(3, arcane.getSpell().getBusiness());
        assertArrayEquals(body, arcane.getBody());
    }

    @Test
    public void aDamagedBodyIsRefused() {
        byte[] body = "qim".getBytes(StandardCharsets.UTF_8);
        byte[] packet = new Arcane(Spell.build(3, body.length, EncoderUtils.encodeMD5Byte(body)), body).toByteArray();
        // XOR with 1 flips the lowest bit of the last byte, e.g. 0x6D becomes 0x6C, while the
        // packet keeps its length.
        packet[packet.length - 1] ^= 1;
        try {
            Arcane.readFrom(stream(packet));
            fail("a damaged packet was taken");
        } catch (IOException expected) {
            // the body does not match its MD5
        }
    }
}
