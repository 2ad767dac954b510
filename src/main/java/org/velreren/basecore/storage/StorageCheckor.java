/*
 * Returns app folders on shared or internal storage and makes them when missing; shared storage
 * needs the write permission. The mkdirs result is not checked, so the returned folder can still
 * be missing.
 */
package org.velreren.basecore.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

/**
 * Folders of the app, made when missing.
 */
public class StorageCheckor {

    /**
     * A folder of shared storage; needs the permission to write there.
     */
    public static File getStoragePublicDir(Context context, String path) throws NoPermissionException {
        // Passes when either the caller or this app holds the permission; otherwise it throws
        // before storage is touched.
        if (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            throw new NoPermissionException("no permission to write " + path);
        }
        return mkdirs(new File(Environment.getExternalStorageDirectory(), path));
    }

    public static File getInternalStorageFilesDir(Context context, String path) {
        // Example: "logs/a" gives the folder logs/a inside the app's files folder.
        return mkdirs(new File(context.getFilesDir(), path));
    }

    private static File mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
