// Stand-in for Realm's RealmSchema (see io.realm.Realm): the classes (tables) of a database file. A class is named by
// its simple name, as in Realm.
package io.realm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map.Entry;

public class RealmSchema {
    private final JsonObject tables;

    RealmSchema(JsonObject tables) {
        this.tables = tables;
    }

    public RealmObjectSchema create(String className) {
        if (get(className) != null) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        JsonArray rows = new JsonArray();
        tables.add(className, rows);
        return new RealmObjectSchema(rows);
    }

    public RealmObjectSchema get(String className) {
        for (Entry<String, ?> table : tables.entrySet()) {
            String name = table.getKey();
            if (name.equals(className) || name.endsWith("." + className)) {
                return new RealmObjectSchema(tables.getAsJsonArray(name));
            }
        }
        return null;
    }
}
