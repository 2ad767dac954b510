package org.velreren.android.pingback;

/**
 * Whether a POST pingback may share a request with others.
 */
public enum PbBatchSupport {
    BATCH, NO_BATCH
}
