/*
 * Implements PingbackDataSource by forwarding every call unchanged to a PingbackSQLiteDataSource
 * built from the given context. It adds no behavior of its own, so callers get that source's
 * results and exceptions as they are. It and DummyPingbackDataSource both implement the same
 * interface, so code written against PingbackDataSource works with either.
 */
package org.velreren.android.pingback.internal.db;

import android.content.Context;

import java.util.List;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.Pingback;

/**
 * The store of the initialized library: the SQLite table of PingbackContentProvider.
 */
public class PingbackRepository implements PingbackDataSource {

    /**
     * The only state; each method is a one-line delegation to it.
     */
    private final PingbackDataSource mSource;

    public PingbackRepository(Context context) {
        // Created eagerly in the constructor, with the context passed on as given.
        mSource = new PingbackSQLiteDataSource(context);
    }

    @Override
    public long saveOrUpdateOne(Pingback pingback) {
        // Following the interface, a result of 0 or less means nothing was saved.
        return mSource.saveOrUpdateOne(pingback);
    }

    @Override
    public int saveOrUpdateAll(List<Pingback> pingbacks) {
        return mSource.saveOrUpdateAll(pingbacks);
    }

    @Override
    public int deletePingbacks(List<Pingback> pingbacks) {
        return mSource.deletePingbacks(pingbacks);
    }

    @Override
    public int deletePingbacksById(List<Long> ids) {
        return mSource.deletePingbacksById(ids);
    }

    @Override
    public List<Pingback> getAll() {
        return mSource.getAll();
    }

    @Override
    public List<Pingback> getAllDelayed(long target) {
        // Following the interface, due means a target time at or before the given one.
        return mSource.getAllDelayed(target);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit) {
        // type is a PbSendPolicy ordinal, for example ACCUMULATE is 1, or -1 for any policy.
        return mSource.getPingbacks(type, limit);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit, long target) {
        return mSource.getPingbacks(type, limit, target);
    }

    @Override
    public List<Pingback> getPingbacks(int type, int limit, List<String> excludingIds, long target) {
        return mSource.getPingbacks(type, limit, excludingIds, target);
    }

    @Override
    public int getPingbackCount() {
        return mSource.getPingbackCount();
    }

    @Override
    public int getPingbackCount(int type) {
        return mSource.getPingbackCount(type);
    }

    @Override
    public void saveRawData(int id, PbSendPolicy sendPolicy, byte[] obj) {
        // The raw bytes are passed straight through, with the policy and id unchanged.
        mSource.saveRawData(id, sendPolicy, obj);
    }
}
