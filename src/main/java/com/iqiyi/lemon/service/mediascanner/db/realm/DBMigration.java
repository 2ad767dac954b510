/*
 * Upgrades the Realm schema one version at a time from the stored version. Each step's check comes
 * after the previous step, so an older database runs every later step in order.
 */
package com.iqiyi.lemon.service.mediascanner.db.realm;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class DBMigration implements RealmMigration {

    /**
     * Each step below moves the schema up by one version, so finishing the version 1 step leaves
     * the schema at this value.
     */
    public static final int CURRENT_SCHEMA_VERSION = 2;

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // 从旧版本号开始逐级升级Schema
        RealmSchema schema = realm.getSchema();

        if(oldVersion == 0){
            migrateVersion0(schema);
            // Bumping the local copy lets the next check match as well, so a version 0 database
            // goes on into the version 1 step in the same call.
            oldVersion++;
        }

        if(oldVersion == 1){
            migrateVersion1(schema);
        }
    }

    private void migrateVersion0(RealmSchema schema) {
        schema.create("Test4DB").addField("number", Integer.class);
    }

    private void migrateVersion1(RealmSchema schema) {
        // 将number字段从String转换为Integer
        schema.get("Test4DB").addField("number_tmp", Integer.class).transform(new RealmObjectSchema.Function() {
            @Override
            public void apply(DynamicRealmObject obj) {
                obj.setInt("number_tmp", Integer.parseInt(obj.getString("number")));
            }
        }).removeField("number").renameField("number_tmp", "number");
    }
}
