package org.velreren.android.pingback;

/**
 * How a pingback is sent.
 */
public enum PbMethod {
    GET, POST
}
