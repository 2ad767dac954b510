// Stand-in for Realm's DynamicRealmObject (see io.realm.Realm): one row of a table in a migration, by field name.
package io.realm;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DynamicRealmObject {
    private final JsonObject row;

    DynamicRealmObject(JsonObject row) {
        this.row = row;
    }

    public String getString(String fieldName) {
        JsonElement value = row.get(fieldName);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public void setInt(String fieldName, int value) {
        row.addProperty(fieldName, value);
    }
}
