/*
 * Exposes the pingback_storage table as a ContentProvider, so the app's processes can reach the
 * store. Every operation ignores the URI's path and goes to the same table through the shared
 * PingbackSQLiteDbHelper, which is opened on first use. sAuthority is the package name plus
 * ".pingback".
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the pingback_storage table of PingbackSQLiteDbHelper to the processes of the app.
 */
public class PingbackContentProvider extends ContentProvider {

    private static final String TABLE = "pingback_storage";

    /**
     * Public and static; the first value set stays, because init fills it only while it is null.
     */
    public static String sAuthority;

    public static void init(Context context) {
        if (sAuthority == null) {
            sAuthority = context.getPackageName() + ".pingback";
        }
    }

    private PingbackSQLiteDbHelper helper() {
        PingbackSQLiteDbHelper helper = PingbackSQLiteDbHelper.getInstance(getContext());
        if (!helper.isOpen()) {
            // The database is opened lazily, by the first query, insert, update or delete, not in
            // onCreate.
            helper.open(false);
        }
        return helper;
    }

    @Override
    public boolean onCreate() {
        init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper().query(TABLE, projection, selection, selectionArgs, sortOrder, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper().insert(TABLE, values);
        // A negative id means the insert failed and gives a null URI. Otherwise the row id is
        // appended, so id 42 gives the request URI followed by "/42".
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper().update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
