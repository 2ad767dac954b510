// Stand-in for the accessor interface Realm's byte-code step generates for StatisticEntry4DB (see io.realm.Realm).
package io.realm;

public interface StatisticEntry4DBRealmProxyInterface {
    String realmGet$entryId();

    String realmGet$entryStr();

    int realmGet$entryType();

    void realmSet$entryId(String entryId);

    void realmSet$entryStr(String entryStr);

    void realmSet$entryType(int entryType);
}
