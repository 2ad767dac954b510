/*
 * Wraps one template's bean and tracks its local assets under the app's gif template directory,
 * keyed by template id: a thumbnail PNG, a preview GIF, and a zip that is extracted into a
 * directory. Thumbnail and preview lookups return a cached or on-disk Uri at once; otherwise they
 * queue callbacks behind a single download and fan its result out to every queued callback.
 * startDownload moves DownloadStatus from NotDownload to Downloading and then to Downloaded, or
 * back to NotDownload on failure, relaying progress and the result to registered listeners. The
 * TemplateItem is built from the bean once the template directory exists.
 */
package com.iqiyi.lemon.service.giftemplate;

import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.bean.TemplatesBean;
import com.iqiyi.lemon.ui.gifrecord.template.TemplateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class GifTemplate {
    private static final String TAG = "GifTemplate";

    public enum DownloadStatus {
        NotDownload, Downloading, Downloaded
    }
    /**
     * Built lazily. It stays null until the template exists on disk.
     */
    private TemplateItem templateItem;
    private final TemplatesBean.TemplateBean templateBean;
    private DownloadStatus downloadStatus = DownloadStatus.NotDownload;

    private Uri thumbnailUri;
    private Uri previewUri;
    private Uri templateUri;

    /**
     * A list is non-null only while its download is in flight. Null means no download has started
     * or the last one has finished.
     */
    private List<ResultCallback<Uri>> thumbnailUriCallbacks;
    private List<ResultCallback<Uri>> previewUriCallbacks;
    private List<GifTemplateDownloadListener> downloadListeners;

    /**
     * If the template is already on disk, it is marked Downloaded and its frame count is taken
     * from the ".fc" sidecar, replacing the bean's value.
     */
    GifTemplate(TemplatesBean.TemplateBean templateBean) {
        this.templateBean = templateBean;

        templateUri = Uri.fromFile(getTemplateFile());
        if (templateExist()) {
            downloadStatus = DownloadStatus.Downloaded;

            // 从本地获取总帧数
            this.templateBean.frameCount = FrameCountUtil.readTemplateFrameCount(templateUri);

            templateItem = new TemplateItem(templateUri,
                    templateBean.frameCount,
                    templateBean.templateBound.start,
                    templateBean.templateBound.end,
                    getOriginImagePath(),
                    templateBean.getRect(),
                    getTemplateType(templateBean),
                    templateBean.getFontColor(),
                    templateBean.fontSize,
                    templateBean.defaultDoc);
        }
    }

    /**
     * Builds a template from given Uris with a fixed text rect, type, colour, font size and
     * default text. The thumbnail doubles as the preview, and the template is marked Downloaded
     * without checking the disk.
     */
    GifTemplate(int id, String name, Uri thumbnailUri, Uri templateUri, int startFrame, int endFrame, int frameCount) {
        templateBean = new TemplatesBean.TemplateBean();
        templateBean.id = id;
        templateBean.name = name;
        templateBean.description = name;
        templateBean.templateBound.start = startFrame;
        templateBean.templateBound.end = endFrame;
        templateBean.frameCount = frameCount;

        templateItem = new TemplateItem(templateUri,
                frameCount,
                startFrame,
                endFrame,
                getOriginImagePath(),
                new Rect(193, 462, 464, 191),
                TemplateItem.TemplateType.BlackWhite,
                Color.BLACK,
                80,
                "作业写完了么");

        this.thumbnailUri = thumbnailUri;
        this.previewUri = this.thumbnailUri;
        this.templateUri = templateUri;
        downloadStatus = DownloadStatus.Downloaded;
    }

    TemplatesBean.TemplateBean getTemplateBean() {
        return templateBean;
    }

    /**
     * The black-and-white check wins over colour. A null bean, or one with neither flag, gives
     * Normal.
     */
    TemplateItem.TemplateType getTemplateType(TemplatesBean.TemplateBean templateBean) {
        if (templateBean != null) {
            if (templateBean.isBlackWhite()) {
                return TemplateItem.TemplateType.BlackWhite;
            } else if (templateBean.isColor()){
                return TemplateItem.TemplateType.Color;
            }
        }

        return TemplateItem.TemplateType.Normal;
    }

    public TemplateItem getTemplateItem() {
        // Keeps returning null until the template exists, then builds the item once and reuses it.
        if (templateItem == null && templateExist()) {
            templateItem = new TemplateItem(templateUri,
                    templateBean.frameCount,
                    templateBean.templateBound.start,
                    templateBean.templateBound.end,
                    getOriginImagePath(),
                    templateBean.getRect(),
                    getTemplateType(templateBean),
                    templateBean.getFontColor(),
                    templateBean.fontSize,
                    templateBean.defaultDoc);
        }

        return templateItem;
    }

    public int getId() {
        return templateBean.id;
    }

    public String getName() {
        return templateBean.name;
    }

    public String getDescription() {
        return templateBean.description;
    }

    public void addThumbnailUriCallback(ResultCallback<Uri> callback) {
        if (callback == null) {
            return;
        }

        File file = getThumbnailFile();

        // 本地已经下好
        if (thumbnailUri == null && file.exists()) {
            thumbnailUri = Uri.fromFile(file);
        }

        if (thumbnailUri != null) {
            callback.onResult(thumbnailUri); // 已经获取成功
        } else { // 还没有获取到, 下载好之后再执行
            // The first caller creates the list and starts the one download, and later callers
            // only join the pending list. Because the list is reset to null after the result, a
            // failed download (null Uri) leaves thumbnailUri null, and the next call downloads
            // again.
            if (thumbnailUriCallbacks == null) {
                thumbnailUriCallbacks = new ArrayList<>();
                thumbnailUriCallbacks.add(callback);
                GifTemplateApi.downloadThumbnail(templateBean.thumbnailUrl, new ResultCallback<Uri>() {
                    @Override
                    public void onResult(Uri uri) {
                        thumbnailUri = uri;
                        // Iterates over a copy so a callback can remove itself during notification
                        // without disturbing the loop.
                        List<ResultCallback<Uri>> tempList = new ArrayList<>(thumbnailUriCallbacks);
                        for (ResultCallback<Uri> temp : tempList) {
                            temp.onResult(uri);
                        }
                        thumbnailUriCallbacks = null;
                    }
                }, file);
            }

            // The null check covers a download that reported back synchronously and already
            // cleared the list. The contains check avoids adding the first caller twice or
            // repeating a duplicate.
            if (thumbnailUriCallbacks != null && !thumbnailUriCallbacks.contains(callback)) {
                thumbnailUriCallbacks.add(callback);
            }
        }
    }

    public void removeThumbnailUriCallback(ResultCallback<Uri> callback) {
        if (thumbnailUriCallbacks != null) {
            thumbnailUriCallbacks.remove(callback);
        }
    }

    /**
     * Uses the same queue-and-fan-out scheme as addThumbnailUriCallback, but for the preview GIF
     * file.
     */
    public void addPreviewUriCallback(ResultCallback<Uri> callback) {
        if (callback == null) {
            return;
        }

        File file = getPreviewFile();

        // 本地已经下好
        if (previewUri == null && file.exists()) {
            previewUri = Uri.fromFile(file);
        }

        if (previewUri != null) {
            callback.onResult(previewUri);
        } else {
            if (previewUriCallbacks == null) {
                previewUriCallbacks = new ArrayList<>();
                previewUriCallbacks.add(callback);
                GifTemplateApi.downloadPreview(templateBean.previewUrl, new ResultCallback<Uri>() {
                    @Override
                    public void onResult(Uri uri) {
                        previewUri = uri;
                        List<ResultCallback<Uri>> tempList = new ArrayList<>(previewUriCallbacks);
                        for (ResultCallback<Uri> temp : tempList) {
                            temp.onResult(uri);
                        }
                        previewUriCallbacks = null;
                    }
                }, getPreviewFile());
            }
            if (previewUriCallbacks != null && !previewUriCallbacks.contains(callback)) {
                previewUriCallbacks.add(callback);
            }
        }
    }

    public void removePreviewUriCallback(ResultCallback<Uri> callback) {
        if (previewUriCallbacks != null) {
            previewUriCallbacks.remove(callback);
        }
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    public void startDownload() {
        // Acts only from NotDownload. Calls made while downloading or after completion are just
        // logged.
        if (downloadStatus == DownloadStatus.NotDownload) {
            downloadStatus = DownloadStatus.Downloading;

            // If the template is already extracted, listeners are told at once and cleared, with
            // no network request.
            if (templateExist()) {
                downloadStatus = DownloadStatus.Downloaded;

                if (downloadListeners != null) {
                    List<GifTemplateDownloadListener> tempList =
                            new ArrayList<>(downloadListeners);
                    for (GifTemplateDownloadListener temp : tempList) {
                        temp.onSuccess(GifTemplate.this, templateUri);
                    }
                    downloadListeners.clear();
                }
            } else {
                GifTemplateApi.downloadTemplate(templateBean.templateUrl, new ResultCallback<Uri>() {
                    @Override
                    public void onResult(Uri uri) {
                        // Runs even on failure. A null Uri then gives a frame count of 0, because
                        // the sidecar lookup fails.
                        templateUri = uri;
                        // 从本地获取总帧数
                        templateBean.frameCount = FrameCountUtil.readTemplateFrameCount(templateUri);

                        if (downloadListeners != null) {
                            List<GifTemplateDownloadListener> tempList = new ArrayList<>(downloadListeners);
                            // Listeners are cleared after one notification, so each receives a
                            // single result. A failure resets the status to NotDownload so that
                            // startDownload can retry.
                            if (uri == null) {
                                for (GifTemplateDownloadListener temp : tempList) {
                                    temp.onError(GifTemplate.this);
                                }
                                downloadStatus = DownloadStatus.NotDownload;
                            } else {
                                downloadStatus = DownloadStatus.Downloaded;
                                for (GifTemplateDownloadListener temp : tempList) {
                                    temp.onSuccess(GifTemplate.this, uri);
                                }
                            }
                            downloadListeners.clear();
                        } else {
                            // With no listeners, the status is still moved to the outcome so that
                            // later calls see it.
                            downloadStatus = uri == null ? DownloadStatus.NotDownload : DownloadStatus.Downloaded;
                        }
                    }
                }, getTemplateFile(), new AsyncWriteResponseTask.ProgressListener() {
                    @Override
                    public void onProgressUpdate(long currentLength, long contentLength) {
                        // Iterates the live list, so listeners should not remove themselves from
                        // inside onProgress.
                        if (downloadListeners != null) {
                            for (GifTemplateDownloadListener temp : downloadListeners) {
                                temp.onProgress(GifTemplate.this, currentLength, contentLength);
                            }
                        }
                    }
                });
            }
        } else {
            QiyiLog.e(TAG, "template already download");
        }
    }

    public void addDownloadListener(GifTemplateDownloadListener listener) {
        if (listener == null) {
            return;
        }

        // A template already on disk is reported immediately and the listener is not stored.
        // Otherwise the listener waits for the next download result.
        if (templateExist()) {
            downloadStatus = DownloadStatus.Downloaded;
            listener.onSuccess(GifTemplate.this, templateUri);
        } else {
            if (downloadListeners == null) {
                downloadListeners = new ArrayList<>();
            }
            downloadListeners.add(listener);
        }
    }

    public void removeDownloadListener(GifTemplateDownloadListener listener) {
        if (downloadListeners != null) {
            downloadListeners.remove(listener);
        }
    }

    /**
     * Only a non-empty directory counts. A plain, unextracted zip file at the template path does
     * not. The built-in template id counts as present without any files.
     */
    private boolean templateExist() {
        // 判断是否已经下载好
        File file = getTemplateFile();
        if (file.exists()
                && file.isDirectory()
                && file.list().length > 0) {
            return true;
        }
        // id 为 -1 的模板视为已存在
        if (templateBean != null && templateBean.id == GifTemplateService.BUILD_IN_TEMPLATE_ID) {
            return true;
        }

        return false;
    }

    private String getOriginImagePath() {
        // 取模板文件夹中按文件名排序的第二个文件的路径
        File file = getTemplateFile();

        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            // Files sort by path name; for example, 0.png, 1.png and 2.png give 1.png. A folder
            // with fewer than two files yields null.
            Arrays.sort(files);
            if (files.length > 1) {
                return files[1].getAbsolutePath();
            }
        }

        return null;
    }

    private File getThumbnailFile() {
        // Resolves to "<dir>/thumbnail/<id>.png". For example, id 12 gives thumbnail/12.png.
        File file = new File(LemonApplication.getInstance().getGifTemplateDirPath(), "thumbnail");
        mkdirIfNotExist(file);

        return new File(file, templateBean.id + ".png");
    }

    private File getPreviewFile() {
        File file = new File(LemonApplication.getInstance().getGifTemplateDirPath(), "preview");
        mkdirIfNotExist(file);

        return new File(file, templateBean.id + ".gif");
    }

    private File getTemplateFile() {
        File file = new File(LemonApplication.getInstance().getGifTemplateDirPath(), "template");
        mkdirIfNotExist(file);

        // For id 12 this is template/12.zip. After extraction that same path is a directory, which
        // templateExist checks for.
        return new File(file, templateBean.id + ".zip");
    }

    private void mkdirIfNotExist(File file) {
        // Creates only one directory level. The false result of mkdir is not checked, so a failure
        // is not reported here.
        if (file != null && !file.exists()) {
            try {
                file.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
