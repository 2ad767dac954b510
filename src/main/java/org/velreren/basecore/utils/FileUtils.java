package org.velreren.basecore.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.List;

/**
 * Files handed to other apps.
 */
public class FileUtils {

    /**
     * The app's FileProvider authority (see the manifest and res/xml/basecore_file_paths.xml).
     */
    private static String getFileProviderAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A content Uri of the file from Android 7 on, a file Uri before; null when the path cannot be
     * shared.
     */
    public static Uri getFileProviderUriFormPathName(Context context, String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        try {
            return FileProvider.getUriForFile(context, getFileProviderAuthority(context), file);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Lets every app that can take the intent read and write the Uri.
     */
    public static void applyUriPermission(Context context, Intent intent, Uri uri) {
        if (uri == null) {
            return;
        }
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        List<ResolveInfo> infos = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : infos) {
            context.grantUriPermission(info.activityInfo.packageName, uri, flags);
        }
    }
}
