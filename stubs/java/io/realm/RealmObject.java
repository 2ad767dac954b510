// Stand-in for Realm's RealmObject (see io.realm.Realm): a stored row knows its Realm so it can delete itself.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;

    public void deleteFromRealm() {
        if (realm == null) {
            throw new IllegalStateException("This object is not stored in a Realm");
        }
        realm.remove(this);
    }
}
