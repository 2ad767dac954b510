/*
 * Realm model holding one integer, read and written only through the proxy-interface accessors
 * below.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import io.realm.RealmObject;
import io.realm.Test4DBRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * 测试支持
 */
public class Test4DB extends RealmObject implements Test4DBRealmProxyInterface {
    private int number;

    public Test4DB() {
        // Only Realm-generated proxy subclasses get their object context injected here; plain
        // instances stay unmanaged.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public int realmGet$number() {
        return number;
    }

    @Override
    public void realmSet$number(int number) {
        this.number = number;
    }

}
