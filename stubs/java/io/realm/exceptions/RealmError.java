// Stand-in for Realm's RealmError (see io.realm.Realm): thrown when the database file cannot be opened or written.
package io.realm.exceptions;

public class RealmError extends Error {
    public RealmError(String message, Throwable cause) {
        super(message, cause);
    }
}
