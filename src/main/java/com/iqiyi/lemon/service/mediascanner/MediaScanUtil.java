/*
 * Static helpers for the scanner: media file id generation, lenient timestamp parsing, a face
 * check and path checks on MediaFile records or raw paths. Each MediaFile overload returns false
 * for a null record and otherwise delegates to its path overload. isFileValid combines three
 * tests: the file exists, it is not under the cache directory, and it is inside the scan directory
 * when one is given.
 */
package com.iqiyi.lemon.service.mediascanner;

import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.systeminfo.SystemInfoService;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaScanUtil {

    /**
     * One counter for the whole process, starting at 0. AtomicInteger gives concurrent callers
     * distinct suffixes.
     */
    private static AtomicInteger mediaFileIdCounter = new AtomicInteger(0);

    /**
     * A file counts as a face when its face group id is non-empty; a null record is not a face.
     */
    public static boolean checkIsFace(MediaFile mediaFile){
        if(mediaFile != null && !StringUtil.isEmpty(mediaFile.getFaceGroupID())){
            return true;
        }
        return false;
    }

    /**
     * Builds the id as timestamp + "_" + counter, e.g. timestamp 12345 with counter 7 gives
     * "12345_7". The counter never resets, so two ids made in the same timestamp still differ.
     */
    public static String generateMediaFileId() {
        return SystemInfoService.getInstance().getTimestamp() + "_" + mediaFileIdCounter.getAndIncrement();
    }

    /**
     * A non-numeric string or null makes parseLong throw, and the result is 0; for example "42"
     * gives 42 and "abc" gives 0.
     */
    public static long parseTimestamp(String timestamp) {
        long fileDate = 0;
        try{
            fileDate = Long.parseLong(timestamp);
        }catch (Exception e){
            // unparsable timestamps are treated as 0
        }

        return fileDate;
    }


    /**
     * A null scanDir means no directory limit. An empty scanDir gives the same result, because
     * startsWith("") is true.
     */
    public static boolean isFileValid(MediaFile file, String cacheDir, String scanDir){
        return isFileExist(file) && !isCacheFile(file, cacheDir)
                && (scanDir == null || isSpecifiedDirFile(file, scanDir));
    }

    public static boolean isFileValid(String filePath, String cacheDir, String scanDir){
        return isFileExist(filePath) && !isCacheFile(filePath, cacheDir)
                && (StringUtil.isEmpty(scanDir) || isSpecifiedDirFile(filePath, scanDir));
    }

    public static boolean isFileExist(MediaFile file){
        return file != null && isFileExist(file.getFilePath());
    }

    public static boolean isFileExist(String filePath){
        if(!StringUtil.isEmpty(filePath)){
            File file = new File(filePath);
            return file.isFile() && file.exists();
        }
        return false;
    }

    public static boolean isCacheFile(MediaFile file, String cacheDir){
        return file != null && isCacheFile(file.getFilePath(), cacheDir);
    }

    /**
     * Plain string prefix test: with cacheDir "/a/cache", the path "/a/cache2/x" also matches. For
     * a non-empty path, cacheDir must not be null, because String.startsWith throws on null.
     */
    public static boolean isCacheFile(String filePath, String cacheDir){
        return !StringUtil.isEmpty(filePath) && filePath.startsWith(cacheDir);
    }

    public static boolean isSpecifiedDirFile(MediaFile file, String scanDir){
        return file != null && isSpecifiedDirFile(file.getFilePath(), scanDir);
    }

    public static boolean isSpecifiedDirFile(String filePath, String scanDir){
        return !StringUtil.isEmpty(filePath) && filePath.startsWith(scanDir);
    }


}
