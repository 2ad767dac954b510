package com.iqiyi.hcim.connector;

/**
 * Receives the packets with a body that come in on the connection.
 */
public interface ArcaneListener {

    void onArcaneReceive(Arcane arcane) throws Exception;
}
