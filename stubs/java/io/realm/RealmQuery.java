// Stand-in for Realm's RealmQuery (see io.realm.Realm): filters the stored rows of one class by field value.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value);
    }

    private RealmQuery<E> condition(String fieldName, Object value) {
        Realm.field(clazz, fieldName);
        fields.add(fieldName);
        values.add(value);
        return this;
    }

    /**
     * The list is copied once, when findAll runs, so later writes do not show in it, unlike
     * Realm's live RealmResults.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E row : realm.rows(clazz)) {
            if (matches(row)) {
                found.add(row);
            }
        }
        return new RealmResults<>(realm, found);
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private boolean matches(E row) {
        for (int i = 0; i < fields.size(); i++) {
            Object actual = Realm.get(row, fields.get(i));
            Object wanted = values.get(i);
            if (actual instanceof Number && wanted instanceof Number) {
                if (((Number) actual).longValue() != ((Number) wanted).longValue()) {
                    return false;
                }
            } else if (actual == null ? wanted != null : !actual.equals(wanted)) {
                return false;
            }
        }
        return true;
    }
}
