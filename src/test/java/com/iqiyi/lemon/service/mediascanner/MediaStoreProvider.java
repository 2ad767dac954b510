/*
 * Backs the MediaStore authority with an in-memory SQLite database for the test run. Static
 * helpers write a real file into DCIM/Camera and insert its row through the ContentResolver, so
 * install() must run first. Every call routes by URI: a path with a "video" segment uses the video
 * table, and anything else uses images. All columns are TEXT, so the helpers store numbers as
 * strings.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Test helper: the device's MediaStore for the run (Robolectric has none). Pictures and videos are
 * files in DCIM/Camera and rows of two tables, which the system would have written when the camera
 * took them; the app's scanner queries them through the ContentResolver.
 */
public class MediaStoreProvider extends ContentProvider {
    /** 2019-06-15 12:00 UTC, in milliseconds: in 2019 in every time zone. */
    public static final long JUNE_2019 = 1560600000000L;
    /**
     * One day in milliseconds, 24 × 3600 × 1000; JUNE_2019 + 40 * DAY falls in late July 2019.
     */
    public static final long DAY = 86400000L;

    /**
     * Created in onCreate; lives only as long as this provider instance.
     */
    private SQLiteDatabase db;

    /** Gives the app's process this MediaStore. */
    public static void install() {
        // Registers the provider so the helpers' and the app's ContentResolver calls for
        // MediaStore reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** A JPEG of one colour, taken at the time, at the place when latitude is not null. */
    public static File addPicture(String name, int rgb, long taken, Double latitude, Double longitude) throws Exception {
        // A 640×480 image filled one pixel at a time: 307200 setRGB calls.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = file(name);
        // JPEG is lossy, so the decoded pixels are near rgb, not exactly rgb.
        ImageIO.write(image, "jpg", file);
        ContentValues values = values(file, taken);
        // Longitude is written only with latitude; a longitude passed with a null latitude is
        // dropped.
        if (latitude != null) {
            values.put(MediaStore.Images.Media.LATITUDE, String.valueOf(latitude));
            values.put(MediaStore.Images.Media.LONGITUDE, String.valueOf(longitude));
        }
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** A video file of the duration, taken at the time. */
    public static File addVideo(String name, long taken, long durationMs) throws Exception {
        File file = file(name);
        // Only eight bytes, not playable media; the duration comes from the row alone.
        Files.write(file.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        ContentValues values = values(file, taken);
        values.put(MediaStore.Video.Media.DURATION, String.valueOf(durationMs));
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static File file(String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        return new File(dir, name);
    }

    private static ContentValues values(File file, long taken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // DATE_TAKEN stays in milliseconds while DATE_MODIFIED is in seconds: JUNE_2019 gives
        // 1560600000.
        values.put(MediaStore.MediaColumns.DATE_TAKEN, String.valueOf(taken));
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, String.valueOf(taken / 1000));
        return values;
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLite open an in-memory database.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            // Column names match the MediaStore constants the helpers put; a value under any other
            // column makes the insert fail.
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " datetaken TEXT, date_modified TEXT, latitude TEXT, longitude TEXT, duration TEXT)");
        }
        return true;
    }

    private static String table(Uri uri) {
        // Video.Media.EXTERNAL_CONTENT_URI has a "video" segment, while the Images URI and any
        // other URI fall to "images".
        return uri.getPathSegments().contains("video") ? "video" : "images";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert yields a URI ending in
        // "-1".
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are served.
        return null;
    }
}
