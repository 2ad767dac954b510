/*
 * Resolves public and internal storage directories for a relative path through the core
 * StorageCheckor class.
 */
package com.velreren.baselib.adapter;

import android.content.Context;

import java.io.File;

import org.velreren.basecore.storage.NoPermissionException;
import org.velreren.basecore.storage.StorageCheckor;

public class StorageCheckorAdapter {

    /**
     * Any NoPermissionException from StorageCheckor reaches the caller unchanged.
     */
    public static File getStoragePublicDir(Context context, String path) throws NoPermissionException {
        return StorageCheckor.getStoragePublicDir(context, path);
    }

    public static File getInternalStorageFilesDir(Context context, String path) {
        return StorageCheckor.getInternalStorageFilesDir(context, path);
    }

}
