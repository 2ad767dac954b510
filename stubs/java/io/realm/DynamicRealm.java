// Stand-in for Realm's DynamicRealm (see io.realm.Realm): the tables of a database file, for a migration.
package io.realm;

import com.google.gson.JsonObject;

public class DynamicRealm {
    private final JsonObject tables;

    DynamicRealm(JsonObject tables) {
        this.tables = tables;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(tables);
    }
}
