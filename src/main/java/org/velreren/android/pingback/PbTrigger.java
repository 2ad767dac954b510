package org.velreren.android.pingback;

/**
 * What made the manager handle pingbacks.
 */
public enum PbTrigger {
    ADD, RETRY, DELAY_TIME_UP, CLIENT_START
}
