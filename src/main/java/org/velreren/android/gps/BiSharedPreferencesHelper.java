/*
 * Keeps one process-wide handle on the private "bi4sdk" preferences file and writes string values
 * into it in the background.
 */
package org.velreren.android.gps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The preferences file of the statistics values (location, device fingerprint) that other
 * libraries read.
 */
public class BiSharedPreferencesHelper {

    private static final String SP_NAME = "bi4sdk";
    /**
     * Built lazily with double-checked locking; volatile, so a thread that sees it non-null also
     * sees its finished mSp.
     */
    private static volatile BiSharedPreferencesHelper sInstance;

    private final SharedPreferences mSp;

    private BiSharedPreferencesHelper(Context context) {
        // The application context is used, so the singleton does not hold on to the Activity or
        // Service that first asked for it.
        mSp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static BiSharedPreferencesHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BiSharedPreferencesHelper.class) {
                if (sInstance == null) {
                    // Only the first caller's context counts; later ones are ignored.
                    sInstance = new BiSharedPreferencesHelper(context);
                }
            }
        }
        return sInstance;
    }

    public void putStringValue(String key, String value) {
        // apply() updates memory at once and writes to disk later, so a failed write is never
        // reported to the caller.
        mSp.edit().putString(key, value).apply();
    }
}
