package org.velreren.android.pingback.params;

import org.velreren.android.pingback.Pingback;

/**
 * Adds a group of parameters to a pingback before it is sent.
 */
public interface PingbackParameterAppender {
    void appendParameter(Pingback pingback);
}
