package com.iqiyi.nexus;

/**
 * Told when the connection closes, on purpose or on an error.
 */
public interface NexusListener {

    void connectionClosed();

    void connectionClosedOnError(Throwable e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
