package org.velreren.android.pingback.internal.db;

import java.util.List;

import org.velreren.android.pingback.PbSendPolicy;
import org.velreren.android.pingback.Pingback;

/**
 * Where pingbacks wait to be sent. type is the ordinal of the send policy, -1 for any.
 */
public interface PingbackDataSource {

    /**
     * The row id, or 0 or less when nothing was saved.
     */
    long saveOrUpdateOne(Pingback pingback);

    int saveOrUpdateAll(List<Pingback> pingbacks);

    int deletePingbacks(List<Pingback> pingbacks);

    int deletePingbacksById(List<Long> ids);

    List<Pingback> getAll();

    /**
     * The delayed pingbacks due at or before target.
     */
    List<Pingback> getAllDelayed(long target);

    List<Pingback> getPingbacks(int type, int limit);

    List<Pingback> getPingbacks(int type, int limit, long target);

    List<Pingback> getPingbacks(int type, int limit, List<String> excludingIds, long target);

    int getPingbackCount();

    int getPingbackCount(int type);

    void saveRawData(int id, PbSendPolicy sendPolicy, byte[] obj);
}
