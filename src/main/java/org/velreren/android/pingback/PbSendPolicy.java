package org.velreren.android.pingback;

/**
 * When a pingback is sent. The ordinal is stored in the database, so the order stays.
 */
public enum PbSendPolicy {
    IMMEDIATELY, ACCUMULATE, DELAY
}
