/*
 * Builds file names and absolute paths for the original pictures, original videos and share images
 * of a browsed media item, each keyed on the item's file id. Cache and share paths sit under the
 * application's temp directory, and save paths sit under the public DCIM directory. The cache and
 * save variants reuse the same subfolder names, so only the root differs. Each path method joins a
 * directory method's result with a file-name method's result, and returns null when the media info
 * is null.
 */
package com.iqiyi.lemon.ui.browsepage.utils;

import android.os.Environment;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;

public class BrowsePageFileUtil {
    /**
     * Directory constants begin and end with a slash, so every directory result ends with a
     * separator and a file name can be appended directly.
     */
    private static final String OriginPicCacheSaveDir = "/lemonoriginalpic/";
    private static final String SharePicDir = "/lemonsharepic/";
    private static final String OriginPicCacheSaveFileNamePostfix = "_originalpic";

    private static final String OriginVideoCacheSaveDir = "/lemonoriginalvideo/";
    private static final String OriginVideoCacheSaveFileNamePostfix = "_originalvideo.mp4";

    private static final String SharePicFileNamePostfix = "_sharepic.bmp";

    /**
     * There is no null check here, so callers must pass a non-null item; the path methods below
     * check before calling. For file id 42, a GIF yields "42_originalpic.gif" and any other type
     * yields "42_originalpic.jpg".
     */
    public static String getOriginalPicFileName(BrowseMediaInfo browseMediaInfo) {
        if (browseMediaInfo.getType() == UiMediaInfo.Type.GIF) {
            return browseMediaInfo.getFileId() + OriginPicCacheSaveFileNamePostfix + ".gif";
        } else {
            return browseMediaInfo.getFileId() + OriginPicCacheSaveFileNamePostfix + ".jpg";
        }
    }

    /**
     * File id 42 yields "42_originalvideo.mp4"; the extension is part of the postfix constant.
     */
    public static String getOriginalVideoFileName(BrowseMediaInfo browseMediaInfo) {
        return browseMediaInfo.getFileId() + OriginVideoCacheSaveFileNamePostfix;
    }

    public static String getSharePicFileName(BrowseMediaInfo browseMediaInfo) {
        return browseMediaInfo.getFileId() + SharePicFileNamePostfix;
    }

    /**
     * WebBottomBarViewMediaDetail checks for a file at this path to decide whether to offer the
     * see-original label, so this name must match the cached file's name.
     */
    public static String getOriginalPicCachePath(BrowseMediaInfo browseMediaInfo) {
        if (browseMediaInfo != null) {
            String path = getOriginalPicCacheDir();
            path += getOriginalPicFileName(browseMediaInfo);
            return path;
        }
        return null;
    }

    public static String getOriginalVideoCachePath(BrowseMediaInfo browseMediaInfo) {
        if (browseMediaInfo != null) {
            String path = getOriginalVideoCacheDir();
            path += getOriginalVideoFileName(browseMediaInfo);
            return path;
        }
        return null;
    }

    public static String getOriginalPicCacheDir() {
        String path = LemonApplication.getInstance().getTempDirPath();
        path += OriginPicCacheSaveDir;
        return path;
    }

    public static String getOriginalVideoCacheDir() {
        String path = LemonApplication.getInstance().getTempDirPath();
        path += OriginVideoCacheSaveDir;
        return path;
    }

    public static String getOriginalPicSavePath(BrowseMediaInfo browseMediaInfo) {
        if (browseMediaInfo != null) {
            String path = getOriginalPicSaveDir();
            path += getOriginalPicFileName(browseMediaInfo);
            return path;
        }
        return null;
    }

    public static String getOriginalVideoSavePath(BrowseMediaInfo browseMediaInfo) {
        if (browseMediaInfo != null) {
            String path = getOriginalVideoSaveDir();
            path += getOriginalVideoFileName(browseMediaInfo);
            return path;
        }
        return null;
    }

    /**
     * Uses the same subfolder as the cache directory, but rooted at the device's public DCIM
     * directory rather than the app temp directory.
     */
    public static String getOriginalPicSaveDir() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        path += OriginPicCacheSaveDir;
        return path;
    }

    public static String getOriginalVideoSaveDir() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        path += OriginVideoCacheSaveDir;
        return path;
    }


    public static String getSharePicPath(BrowseMediaInfo browseMediaInfo) {
        if (browseMediaInfo != null) {
            String path = getSharePicDir();
            path += getSharePicFileName(browseMediaInfo);
            return path;
        }
        return null;
    }

    /**
     * Share images keep their own subfolder under the temp directory, with names ending in
     * "_sharepic.bmp".
     */
    public static String getSharePicDir() {
        String path = LemonApplication.getInstance().getTempDirPath();
        path += SharePicDir;
        return path;
    }
}
