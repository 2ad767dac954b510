package com.velreren.share.deliver;

/**
 * The app's statistics of the share library: the step (0 panel shown, 1 target picked, 5 shared)
 * and what it concerns.
 */
public interface IPingback {
    void sendPingback(int result, String msg);
}
