/*
 * Ends the table registration of QiyiContentProvider. The constructor registers this object, and
 * because endRegister returns true, the provider opens the database instead of storing it as a
 * table. Build it only after every table has registered.
 */
package org.velreren.basecore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Registered after the app's tables: ends the registration of QiyiContentProvider, which then
 * opens the database.
 */
public class EndRegister implements QiyiContentProvider.ITable {

    public EndRegister(Context context) {
        QiyiContentProvider.register(context, "end_register", this);
    }

    @Override
    public String getSelectionForUpdate(ContentValues values) {
        return null;
    }

    @Override
    public String[] getSelectionArgsForUpdate(ContentValues values) {
        return null;
    }

    /**
     * The provider checks this before it adds to its table map, so this object is never queried,
     * created or upgraded as a table.
     */
    @Override
    public boolean endRegister() {
        return true;
    }

    @Override
    public void onCreate(SQLiteDatabase db, QiyiContentProvider.AppAdapter.BaseDBHelper helper) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, QiyiContentProvider.AppAdapter.BaseDBHelper helper) {
    }
}
