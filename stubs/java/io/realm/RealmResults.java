// Stand-in for Realm's RealmResults (see io.realm.Realm): the stored rows a query matched.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final List<E> rows;

    RealmResults(Realm realm, List<E> rows) {
        this.realm = realm;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return rows.get(index);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /**
     * Works without a write transaction; Realm throws IllegalStateException outside one.
     */
    public boolean deleteAllFromRealm() {
        boolean any = !rows.isEmpty();
        for (E row : new ArrayList<>(rows)) {
            realm.remove(row);
        }
        rows.clear();
        return any;
    }
}
