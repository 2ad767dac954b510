// Stand-in for Realm's RealmMigration (see io.realm.Realm): run by Realm.migrateRealm on an older file.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
