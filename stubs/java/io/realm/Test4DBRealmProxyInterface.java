// Stand-in for the accessor interface Realm's byte-code step generates for Test4DB (see io.realm.Realm).
package io.realm;

public interface Test4DBRealmProxyInterface {
    int realmGet$number();

    void realmSet$number(int number);
}
