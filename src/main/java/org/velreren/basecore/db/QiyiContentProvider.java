/*
 * Serves one SQLite database through the ContentProvider API, with its tables described by ITable
 * objects kept in a static map by name. register fills the map until an ITable whose endRegister
 * is true arrives. That call opens the writable database, so SQLiteOpenHelper's onCreate or
 * onUpgrade runs over the tables registered so far. query, update and delete pass straight to
 * SQLite on the table named by the Uri. insert first tries to update the row the table's own
 * selection finds.
 */
package org.velreren.basecore.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * The app's own database, served as a content provider. Each table is an ITable registered
 * under its name before the first use; the table creates and upgrades itself and says which row
 * an insert of the same record replaces. An EndRegister ends the registration and opens the
 * database, so that a new database is created with all the tables.
 */
public class QiyiContentProvider extends ContentProvider {

    private static final String TAG = "QiyiContentProvider";
    private static final String DB_NAME = "qiyi_content.db";
    /**
     * Raising this number makes the next open call every registered table's onUpgrade with the old
     * and the new version.
     */
    private static final int DB_VERSION = 90;

    /**
     * ConcurrentHashMap keeps no order, so tables are created and upgraded in no fixed order; one
     * table's onCreate must not rely on another table already existing.
     */
    private static final Map<String, ITable> sTables = new ConcurrentHashMap<>();
    /**
     * createUri reads this, so register or the provider's onCreate has to run before it.
     */
    private static volatile String sAuthority;
    private static volatile AppAdapter sAppAdapter;

    public interface ITable {
        /**
         * Where-clause that finds the row the given values replace, or null to always insert.
         */
        String getSelectionForUpdate(ContentValues values);

        String[] getSelectionArgsForUpdate(ContentValues values);

        /**
         * True only for the entry that ends the registration.
         */
        boolean endRegister();

        void onCreate(SQLiteDatabase db, AppAdapter.BaseDBHelper helper);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, AppAdapter.BaseDBHelper helper);
    }

    public static void register(Context context, String tableName, ITable table) {
        setAuthority(context);
        // The end marker is not stored; its only effect is to open the database, which creates or
        // upgrades the tables now in sTables.
        if (table.endRegister()) {
            getAppAdapter(context).helper.getWritableDatabase();
            return;
        }
        sTables.put(tableName, table);
    }

    public static Uri createUri(String tableName) {
        return Uri.parse("content://" + sAuthority + "/" + tableName);
    }

    private static void setAuthority(Context context) {
        if (sAuthority == null) {
            sAuthority = context.getPackageName() + ".qiyicontentprovider";
        }
    }

    private static AppAdapter getAppAdapter(Context context) {
        if (sAppAdapter == null) {
            // Double-checked locking on the volatile field, so only one AppAdapter, and one
            // helper, is ever built per process.
            synchronized (QiyiContentProvider.class) {
                if (sAppAdapter == null) {
                    sAppAdapter = new AppAdapter(context.getApplicationContext());
                }
            }
        }
        return sAppAdapter;
    }

    @Override
    public boolean onCreate() {
        setAuthority(getContext());
        return true;
    }

    private SQLiteDatabase db() {
        return getAppAdapter(getContext()).helper.getWritableDatabase();
    }

    private static String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Observers of this cursor are told when insert, update or delete later notify the same
        // Uri.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Replaces the row the table's update selection finds; inserts when there is none. The
     * returned Uri carries the row id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = table(uri);
        ITable table = sTables.get(tableName);
        SQLiteDatabase db = db();
        long rowId = -1;
        // Tables that are not registered, and tables whose selection is null, skip the update step
        // and always insert.
        String selection = table == null ? null : table.getSelectionForUpdate(values);
        if (selection != null) {
            String[] args = table.getSelectionArgsForUpdate(values);
            // update returns the number of changed rows, and the rowid is looked up only when at
            // least one row changed; if several matched, the first row the query returns gives the
            // id.
            if (db.update(tableName, values, selection, args) > 0) {
                Cursor c = db.query(tableName, new String[]{"rowid"}, selection, args, null, null, null);
                try {
                    if (c.moveToFirst()) {
                        rowId = c.getLong(0);
                    }
                } finally {
                    c.close();
                }
            }
        }
        // rowId is still -1 when no row was replaced. CONFLICT_REPLACE makes SQLite delete a row
        // that clashes on a unique constraint before inserting, and the call returns -1 on error.
        if (rowId < 0) {
            rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        if (rowId < 0) {
            DebugLog.e(TAG, "insert into ", tableName, " failed");
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Observers are notified even when no row changed.
        int count = db().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Holds the database of the registered tables.
     */
    public static class AppAdapter {

        final BaseDBHelper helper;

        AppAdapter(Context context) {
            helper = new BaseDBHelper(context);
        }

        public static class BaseDBHelper extends SQLiteOpenHelper {

            BaseDBHelper(Context context) {
                super(context, DB_NAME, null, DB_VERSION);
            }

            public void execSQL(SQLiteDatabase db, String sql) {
                db.execSQL(sql);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                // SQLiteOpenHelper calls this only when the database file is new.
                for (ITable table : sTables.values()) {
                    table.onCreate(db, this);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Each table gets the whole version range, for example 89 to 90, and has to check
                // oldVersion itself.
                for (ITable table : sTables.values()) {
                    table.onUpgrade(db, oldVersion, newVersion, this);
                }
            }
        }
    }
}
