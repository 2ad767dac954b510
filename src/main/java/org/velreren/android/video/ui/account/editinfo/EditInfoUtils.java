package org.velreren.android.video.ui.account.editinfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PassportLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.velreren.android.video.ui.account.R;
import org.velreren.android.video.ui.account.lite.info.page.helper.LiteSelfInfoShowHelper;

/**
 * Files and values of the profile editing pages: temp avatar files, picked image paths, the
 * zodiac sign of a birthday.
 */
public class EditInfoUtils {
    private static final String TAG = "EditInfoUtils";

    /**
     * A path for a temp image in the app's cache, e.g. .../cache/EditPersonalTemp.jpg.
     */
    public static String obtainImageSavePath(Activity activity, String fileName) {
        return new File(activity.getCacheDir(), fileName + ".jpg").getAbsolutePath();
    }

    public static void clearTempFile(Activity activity, String fileName) {
        File file = new File(obtainImageSavePath(activity, fileName));
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * A file uri is checked on disk; a content uri of the app's file provider is taken as there.
     */
    public static boolean checkFileExist(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return false;
        }
        return !"file".equals(uri.getScheme()) || new File(uri.getPath()).exists();
    }

    /**
     * True when the file decodes as an image.
     */
    public static boolean checkPicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * The file path of a picked document (a media store image), or null.
     */
    public static String getPathByDocUri(ContentResolver resolver, Uri uri) {
        String docId;
        try {
            docId = DocumentsContract.getDocumentId(uri);
        } catch (RuntimeException e) {
            return null;
        }
        String[] split = docId.split(":");
        if (split.length < 2) {
            return null;
        }
        return queryPath(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
    }

    public static String getPathByNormal(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return queryPath(resolver, uri, null, null);
    }

    private static String queryPath(ContentResolver resolver, Uri uri, String selection, String[] args) {
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, selection, args, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Decodes the image at path, or null.
     */
    public static Bitmap getImage(Activity activity, String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Copies the stream (the caller closes it) into a new file at dstPath; a failure is logged.
     */
    public static void writeFile(String dstPath, FileInputStream inputStream) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(dstPath);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            PassportLog.d(TAG, "writeFile:%s", e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    PassportLog.d(TAG, "writeFile close:%s", e.getMessage());
                }
            }
        }
    }

    /**
     * Seconds since 1970 of a "yyyy-MM-dd" date; 0 when it does not parse.
     */
    public static long convertDateToTimestamp(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The zodiac sign of a 0-based month and a day: a sign starts on the day in SIGN_START of its
     * month.
     */
    public static String getAstro(Activity activity, int month, int day) {
        String[] signs = activity.getResources().getStringArray(R.array.psdk_astro);
        int index = day < SIGN_START[month] ? month : month + 1;
        return signs[index % 12];
    }

    private static final int[] SIGN_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * After a registration the multi-page profile editing opens while the profile lacks
     * something.
     */
    public static boolean isGotoMultiEditInfo() {
        UserInfo.LoginResponse response = Passport.getCurrentUser().getLoginResponse();
        return response != null && (TextUtils.isEmpty(response.uname) || TextUtils.isEmpty(response.icon)
                || TextUtils.isEmpty(response.gender) || TextUtils.isEmpty(response.birthday));
    }

    public static boolean isGotoMultiEditInfoLite() {
        return LiteSelfInfoShowHelper.isNeedNickAndIcon() || LiteSelfInfoShowHelper.isNeedGender()
                || LiteSelfInfoShowHelper.isNeedBirth();
    }
}
