package org.velreren.android.pingback.internal.sender;

import java.util.List;

import org.velreren.android.pingback.Pingback;

/**
 * Outcome of one request of pingbacks.
 */
public interface SenderCallback {
    void onSuccess(List<Pingback> pingbacks);

    void onFailure(List<Pingback> pingbacks, Exception e);
}
