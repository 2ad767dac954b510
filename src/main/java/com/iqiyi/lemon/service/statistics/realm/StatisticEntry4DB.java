/*
 * Realm model that persists one statistic entry. entryId is the primary key, entryStr holds a
 * string payload, and entryType holds an integer. The realmGet$ and realmSet$ methods read and
 * write the plain fields to satisfy StatisticEntry4DBRealmProxyInterface.
 */
package com.iqiyi.lemon.service.statistics.realm;

import io.realm.RealmObject;
import io.realm.StatisticEntry4DBRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class StatisticEntry4DB extends RealmObject implements StatisticEntry4DBRealmProxyInterface {
    /**
     * As the primary key, Realm keeps at most one stored object per entryId.
     */
    @PrimaryKey
    public String entryId;
    public String entryStr;
    public int entryType;

    public StatisticEntry4DB() {
        // Only Realm proxy subclasses get their object context injected here. A plain instance
        // created with new skips this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$entryId() {
        return entryId;
    }

    @Override
    public String realmGet$entryStr() {
        return entryStr;
    }

    @Override
    public int realmGet$entryType() {
        return entryType;
    }

    @Override
    public void realmSet$entryId(String entryId) {
        this.entryId = entryId;
    }

    @Override
    public void realmSet$entryStr(String entryStr) {
        this.entryStr = entryStr;
    }

    @Override
    public void realmSet$entryType(int entryType) {
        this.entryType = entryType;
    }
}
