// Stand-in for Realm's generated-proxy marker (see io.realm.Realm). This replacement stores plain objects, so no
// class implements it; the models only test for it.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
