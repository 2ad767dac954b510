/*
 * Owns the SQLite database file holding the single pingback_storage table, shared as one
 * process-wide instance from getInstance. A caller opens a handle with open, which caches it in
 * mDataBase. insert, update, delete, query and the transaction calls all work on that cached
 * handle; when it is missing or closed they return -1, 0 or null, or do nothing. SQLite errors are
 * logged and swallowed rather than thrown. Version 1 is the only schema: a downgrade rebuilds the
 * table empty, and an upgrade changes nothing.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import org.velreren.android.pingback.internal.logger.PingbackLog;

class PingbackSQLiteDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "PingbackManager.SQLiteHelper";
    private static final String DB_NAME = "pingback.db";
    private static final int DB_VERSION = 1;

    /**
     * _id INTEGER PRIMARY KEY makes _id the rowid, so SQLite assigns one when an insert leaves it
     * out.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS pingback_storage"
                    + " (_id INTEGER PRIMARY KEY," +
                    "type INTEGER," +
                    "target_timestamp INTEGER," +
                    "object BLOB)";

    private static final String SQL_CLEAR = "DROP TABLE IF EXISTS pingback_storage";

    private static volatile PingbackSQLiteDbHelper sInstance;

    /**
     * The whole method is synchronized on the class, so the first call creates the instance and
     * later calls return it while ignoring their context.
     */
    public synchronized static PingbackSQLiteDbHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (PingbackSQLiteDbHelper.class) {
                if (sInstance == null) {
                    sInstance = new PingbackSQLiteDbHelper(context);
                }
            }
        }
        return sInstance;
    }

    private PingbackSQLiteDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private SQLiteDatabase mDataBase;

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
    }

    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping the table loses all stored rows. Each step is tried on its own, so a failed
        // drop still attempts the create, which IF NOT EXISTS allows even if the table survived.
        try {
            sqLiteDatabase.execSQL(SQL_CLEAR);
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        }

        try {
            sqLiteDatabase.execSQL(SQL_CREATE_ENTRIES);
        } catch (SQLException e) {
            PingbackLog.e(TAG, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dummy
    }

    public void open(boolean readOnly) {
        try {
            // A failure leaves mDataBase null, so every later operation sees isOpen as false until
            // open succeeds.
            mDataBase = readOnly ? getReadableDatabase() : getWritableDatabase();
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
            mDataBase = null;
        }
    }

    public boolean isOpen() {
        return mDataBase != null && mDataBase.isOpen();
    }

    /**
     * Callers pair beginTransaction, setTransactionSuccessful and endTransaction on the same open
     * handle. Per SQLiteDatabase, ending without marking success rolls the work back.
     */
    protected void beginTransaction() {
        try {
            if (mDataBase != null) {
                mDataBase.beginTransaction();
            }
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        }
    }

    protected void setTransactionSuccessful() {
        try {
            if (mDataBase != null) {
                mDataBase.setTransactionSuccessful();
            }
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        }
    }

    protected void endTransaction() {
        try {
            if (mDataBase != null) {
                mDataBase.endTransaction();
            }
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        }
    }

    public long insert(String table, ContentValues values) {
        if (!isOpen()) {
            return -1;
        }

        long result = -1;

        try {
            // CONFLICT_REPLACE makes an insert with an existing _id replace that row, so the same
            // call both saves and updates; -1 means the insert failed or the database is not open.
            result = mDataBase.insertWithOnConflict(
                    table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        }

        return result;
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!isOpen()) {
            return 0;
        }

        // A null table or empty values return 0 without touching the database.
        if (table != null && values != null && values.size() > 0) {
            try {
                return mDataBase.update(table, values, whereClause, whereArgs);
            } catch (Exception e) {
                PingbackLog.e(TAG, e);
            }
        }
        return 0;
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        if (!isOpen()) {
            return 0;
        }

        if (table != null) {
            try {
                return mDataBase.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                PingbackLog.e(TAG, e);
            }
        }
        return 0;
    }

    @Nullable
    public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy, String limit) {
        if (!isOpen()) {
            return null;
        }

        Cursor ret = null;

        try {
            // The true flag asks for DISTINCT rows; a null result means the database is not open
            // or the query failed.
            ret = mDataBase.query(true, table, columns,
                    selection, args, null, null, orderBy, limit);
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        }

        return ret;
    }

    @Override
    public void close() {
        // After close, mDataBase still points at the closed handle. isOpen then reports false, so
        // the operations return their defaults until open is called again.
        if (!isOpen()) {
            return;
        }

        try {
            mDataBase.close();
        } catch (Exception e) {
            PingbackLog.e(TAG, e);
        }
    }
}
