/*
 * Sorts scanned media into GIF and video albums and finds GIF files under a folder. dispatchFile
 * marks every file it gets with the GifVideo state, saves them all through MediaInfoManager, then
 * sends each GIF to the GIF classify album and each video to the video album via
 * AlbumAggregateService; a null or empty list sends a GifVideo end marker instead. checkDir walks
 * a folder tree for .gif files and reports through a CheckDirCallback the ones MediaInfoManager
 * returns as new.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.os.Handler;
import android.os.Looper;

import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumAggregateService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用于分拣GIF和视频文件，启动分类存储
 */
public class GifVideoService {
    private static final String TAG = "GifVideoService";
    private static GifVideoService instance;

    public static synchronized GifVideoService getInstance() {
        if (instance == null) {
            instance = new GifVideoService();
        }
        return instance;
    }

    protected GifVideoService() {

    }

    protected Handler handler = new Handler(Looper.getMainLooper());
    protected MediaInfoManager mediaInfoManager = MediaInfoManager.getInstance();
    protected AlbumAggregateService albumAggregateService = AlbumAggregateService.getInstance();

    public void dispatchFile(List<MediaFile> mediaFiles) {
        // The end marker carries no file and no albums, only the GifVideo source and the over
        // flag.
        if (mediaFiles == null || mediaFiles.isEmpty()) {
            //处理结束
            AlbumAggregateService.AggregateMediaFile aggregate = new AlbumAggregateService.AggregateMediaFile(
                    null, null, MediaScanConfig.AlbumSource.GifVideo, null);
            aggregate.setIsOver(true);
            albumAggregateService.dispatchFile(aggregate);
            return;
        }
        List<MediaFile> gifFiles = new ArrayList<>();
        List<MediaFile> videoFiles = new ArrayList<>();
        for (MediaFile file : mediaFiles) {
            if (file.isGif()) {
                gifFiles.add(file);
            } else if (file.isVideo()) {
                videoFiles.add(file);
            }
            // The state bit is set on every file in the list, including ones that are neither GIF
            // nor video, before the save that follows.
            file.setOpStateBor(MediaScanConfig.MediaFileState.MFS_GifVideo.val);
        }
        //保存至数据库
        mediaInfoManager.addMediaFiles(mediaFiles, null);
        //分别归类
        for (MediaFile file : gifFiles) {
            // A fresh one-element album list per file, so aggregates never share a list.
            List<String> albumList = new ArrayList<>();
            albumList.add(MediaScanConfig.AlbumName.ClassifyGIFName);
            AlbumAggregateService.AggregateMediaFile aggregate = new AlbumAggregateService.AggregateMediaFile(
                    albumList, file, MediaScanConfig.AlbumSource.GifVideo, null);
            albumAggregateService.dispatchFile(aggregate);
        }
        for (MediaFile file : videoFiles) {
            List<String> albumList = new ArrayList<>();
            albumList.add(MediaScanConfig.AlbumName.ClassifyVideoName);
            AlbumAggregateService.AggregateMediaFile aggregate = new AlbumAggregateService.AggregateMediaFile(
                    albumList, file, MediaScanConfig.AlbumSource.GifVideo, null);
            albumAggregateService.dispatchFile(aggregate);
        }
    }

    /**
     * 扫描目录
     */
    public void checkDir(final String path, final CheckDirCallback callback) {
        // A null or empty path leaves the list empty, and the empty list is still sent so the
        // callback is answered.
        List<String> list = new ArrayList<>();
        if (!StringUtil.isEmpty(path)) {
            for (File file : getFiles(new File(path))) {
                list.add(file.getAbsolutePath());
            }
        }
        MediaInfoManager.getInstance().checkAddMediaFilesByPath(list, new MediaInfoManager.OnOpListener<MediaFile>() {
            @Override
            public void onOpFail(String msg) {
                // On failure the callback gets an empty list rather than null, so callers can
                // iterate without a null check.
                if (callback != null) {
                    callback.onNewFiles(new ArrayList<MediaFile>());
                }
            }

            @Override
            public void onOpSuccess(List<MediaFile> files) {
                if (callback != null) {
                    callback.onNewFiles(files);
                }
            }
        });
    }

    public interface CheckDirCallback {
        void onNewFiles(List<MediaFile> newFiles);
    }

    /**
     * Recurses into subfolders, collecting matches depth-first; a missing path, a plain file or an
     * unreadable folder (listFiles returning null) gives an empty list.
     */
    protected List<File> getFiles(File dir) {
        List<File> list = new ArrayList<>();
        if (!dir.exists() || !dir.isDirectory()) {
            return list;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return list;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                list.addAll(getFiles(file));
            } else if (file.isFile() && isSupported(file)) {
                list.add(file);
            }
        }
        return list;
    }

    protected boolean isSupported(File file) {
        // The match ignores case, so names ending in ".GIF" are picked up too.
        return file.getName().toLowerCase(Locale.US).endsWith(".gif");
    }

}
