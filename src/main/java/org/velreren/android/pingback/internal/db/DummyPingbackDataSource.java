/*
 * Implements the store as a no-op. Saves report id 0 or 0 rows, deletes report nothing removed,
 * counts are 0, and every query returns an empty immutable list. The manager therefore finds
 * nothing stored to resend. One shared instance serves all callers.
 */
package org.velreren.android.pingback.internal.db;

import java.util.Collections;
import java.util.List;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.Pingback;

/**
 * The store before initialization: it keeps nothing, so every pingback is sent at once.
 */
public class DummyPingbackDataSource implements PingbackDataSource {

    private static final DummyPingbackDataSource INSTANCE = new DummyPingbackDataSource();

    public static DummyPingbackDataSource getInstance() {
        return INSTANCE;
    }

    @Override
    public long saveOrUpdateOne(Pingback pingback) {
        // Under the interface's contract for saveOrUpdateOne, 0 means nothing was saved.
        return 0;
    }

    @Override
    public int saveOrUpdateAll(List<Pingback> pingbacks) {
        return 0;
    }

    @Override
    public int deletePingbacks(List<Pingback> pingbacks) {
        return 0;
    }

    @Override
    public int deletePingbacksById(List<Long> ids) {
        return 0;
    }

    @Override
    public List<Pingback> getAll() {
        // Collections.emptyList() is immutable, so a caller that adds to the result gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public List<Pingback> getAllDelayed(long target) {
        return Collections.emptyList();
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit) {
        return Collections.emptyList();
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit, long target) {
        return Collections.emptyList();
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit, List<String> excludingIds, long target) {
        return Collections.emptyList();
    }

    @Override
    public int getPingbackCount() {
        return 0;
    }

    @Override
    public int getPingbackCount(int type) {
        return 0;
    }

    /**
     * The bytes are dropped.
     */
    @Override
    public void saveRawData(int id, PbSendPolicy sendPolicy, byte[] obj) {
    }
}
