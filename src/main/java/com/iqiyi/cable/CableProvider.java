/*
 * Serves cross-process calls through a content provider: on creation it initializes Cable with the
 * provider's context, and every query returns a cursor that wraps the bridge singleton. getUri
 * gives the provider URI for a given process: the main process gets a fixed authority, and other
 * processes get an authority built from a short alias of their name. The numbered nested
 * subclasses add no behaviour and inherit everything shown here. Only query is served; the write
 * and type methods throw.
 */
package com.iqiyi.cable;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.iqiyi.cable.util.ProcessUtils;

@SuppressLint("Registered")
public class CableProvider extends ContentProvider {

    private static final String CONTENT_URI_MAIN = "content://%s.cable/bridge";
    private static final String CONTENT_URI_SUB = "content://%s.cable.%s/bridge";

    @Override
    public boolean onCreate() {
        Cable.initOnProviderCreate(getContext());
        return false;
    }

    public static Uri getUri(String processName) {
        String alias;
        // A null alias makes the empty check below pick the main template, so the main process
        // never gets a suffix.
        if (ProcessUtils.isMainProcess(Cable.getAppContext(), processName)) {
            alias = null;
        } else {
            alias = getSimpleProcessNameAlias(processName);
        }
        String authority = Cable.getAppContext().getPackageName();
        if (TextUtils.isEmpty(alias)) {
            return Uri.parse(String.format(CONTENT_URI_MAIN, authority));
        }
        return Uri.parse(String.format(CONTENT_URI_SUB, authority, alias));
    }

    /**
     * Keeps only the text after the last colon. For example, com.example:remote becomes remote. A
     * name with no colon is kept whole.
     */
    private static String getSimpleProcessNameAlias(String origin) {
        String simple = origin;
        if (simple.contains(":")) {
            simple = simple.substring(simple.lastIndexOf(":") + 1);
        }
        if (simple.contains("\\.")) {
            return simple.replaceAll("\\.", "_");
        }
        return simple;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Uri, projection, selection and sort order are all ignored, so every query gets the same
        // bridge cursor whatever it asks for.
        return CableBridgeCursor.create(CableBridge.getInstance());
    }

    /**
     * delete, getType, insert and update all throw UnsupportedOperationException, so callers must
     * only query.
     */
    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Each numbered subclass is a separate class name that can be declared as its own provider
     * component. Keep stops a shrinker from removing or renaming them, since nothing in code
     * refers to them directly.
     */
    @Keep
    public static class P29 extends CableProvider {

    }

    @Keep
    public static class P28 extends CableProvider {

    }

    @Keep
    public static class P27 extends CableProvider {

    }

    @Keep
    public static class P26 extends CableProvider {

    }

    @Keep
    public static class P25 extends CableProvider {

    }

    @Keep
    public static class P24 extends CableProvider {

    }

    @Keep
    public static class P23 extends CableProvider {

    }

    @Keep
    public static class P22 extends CableProvider {

    }

    @Keep
    public static class P21 extends CableProvider {

    }

    @Keep
    public static class P20 extends CableProvider {

    }

    @Keep
    public static class P19 extends CableProvider {

    }

    @Keep
    public static class P18 extends CableProvider {

    }

    @Keep
    public static class P17 extends CableProvider {

    }

    @Keep
    public static class P16 extends CableProvider {

    }

    @Keep
    public static class P15 extends CableProvider {

    }

    @Keep
    public static class P14 extends CableProvider {

    }

    @Keep
    public static class P13 extends CableProvider {

    }

    @Keep
    public static class P12 extends CableProvider {

    }

    @Keep
    public static class P11 extends CableProvider {

    }

    @Keep
    public static class P10 extends CableProvider {

    }

    @Keep
    public static class P9 extends CableProvider {

    }

    @Keep
    public static class P8 extends CableProvider {

    }

    @Keep
    public static class P7 extends CableProvider {

    }

    @Keep
    public static class P6 extends CableProvider {

    }

    @Keep
    public static class P5 extends CableProvider {

    }

    @Keep
    public static class P4 extends CableProvider {

    }

    @Keep
    public static class P3 extends CableProvider {

    }

    @Keep
    public static class P2 extends CableProvider {

    }

    @Keep
    public static class P1 extends CableProvider {

    }

    @Keep
    public static class P0 extends CableProvider {

    }
}
