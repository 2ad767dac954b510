/*
 * Keeps one app-wide upload queue for a shared album. addUploadFiles puts UiMediaInfo entries into
 * uploadInfos and into the shared album cache. startUploadFiles turns each entry still marked NONE
 * into an AlbumItem and hands it to the AlbumUploadManager. The listener installed by setAlbumId
 * matches each reported status back to its UiMediaInfo by file path. uploadMap tracks each queued
 * AlbumItem with its last status and feeds the count, cancel and retry methods. setAlbumId must
 * run first, since only it assigns manager, and every status change or cancellation is passed to
 * the single callback.
 */
package com.iqiyi.lemon.ui.sharedalbum.model;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.service.data.AlbumUploadService;
import com.iqiyi.lemon.service.giftemplate.ResultCallback;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.statistics.StatisticService;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.sharedalbum.upload.AlbumUploadListener;
import com.iqiyi.lemon.ui.sharedalbum.upload.AlbumUploadManager;
import com.iqiyi.lemon.ui.sharedalbum.upload.AlbumUploadStatus;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 用于管理相册文件上传的类
 */
public class AlbumUploadModel {
    private final String TAG = "AlbumUploadModel";
    // 用于存放上传文件的数据结构
    private final ArrayList<UiMediaInfo> uploadInfos = new ArrayList<>();
    // 相册上传后端处理的管理类
    private AlbumUploadManager manager;
    // 保存上传队列中的文件及其上传状态(上传成功的文件会被去掉)
    private HashMap<AlbumUploadService.AlbumItem, AlbumUploadStatus> uploadMap = new HashMap<>();
    /**
     * Album the queue currently belongs to; it is turned into a string key for
     * SharedAlbumDataManager calls.
     */
    private long albumId = 0;

    // 上传结果回调接口
    private SharedAlbumDataManager.AlbumShareCallback callback;

    // 用于信息统计的变量
    private String clickEvent;
    private String rpage;

    /**
     * The instance is created once, when getInstance() first loads this holder class.
     */
    private static class AlbumUploadModelHolder {
        private final static AlbumUploadModel INSTANCE = new AlbumUploadModel();
    }

    public final static AlbumUploadModel getInstance(){
        return AlbumUploadModelHolder.INSTANCE;
    }

    // 重新加载未完成上传的信息文件
    public int reload(){
        int start = 0;
        // When entries are already in memory, each one is cached again under the current albumId,
        // and their count is returned.
        if (0 != uploadInfos.size()) {
            for (int i= 0; i< uploadInfos.size(); i++){
                SharedAlbumDataManager.getInstance().putMediaInfoInCache(albumId + "", uploadInfos.get(i));
            }
            start = uploadInfos.size();
            return start;
        }
        // 内存中没有上传信息时，从上传管理类中取回等待上传的文件并继续上传
        manager.getWaitingItems(new ResultCallback<List<AlbumUploadService.AlbumItem>>() {
            @Override
            public void onResult(List<AlbumUploadService.AlbumItem> data) {
                if (null==data || 0==data.size()) return;
                for (int i= 0 ;i < data.size(); i++){
                    UiMediaInfo mediaInfo = getMediaInfoFromCache(data.get(i).getFilePath());
                    if (null != mediaInfo) {
                        // A null status marks an item that has no status report yet;
                        // getUploadingCount counts it as pending.
                        uploadMap.put(data.get(i), null);
                        uploadInfos.add(mediaInfo);
                    }
                }
                // The last task is resumed whenever the list was non-empty, even if no item
                // matched an in-memory entry.
                manager.contineLastUploadTask();
            }
        });
        return start;
    }

    // 设置上传结果回调接口
    public void setCallback(SharedAlbumDataManager.AlbumShareCallback callback){
        this.callback = callback;
    }

    public void setStatisticParams(String clickEvent, String rpage){
        this.clickEvent = clickEvent;
        this.rpage = rpage;
    }

    // 设置上传的相册id
    public void setAlbumId(final long albumId){
        this.albumId = albumId;
        // manager is assigned only here. Calling reload, cancelUpload or retryUpload before this
        // leaves it null.
        manager = AlbumUploadManager.get(albumId);
        manager.setUploadListener(new AlbumUploadListener() {
            @Override
            public void onUploadStatusChanged(AlbumUploadService.AlbumItem item, AlbumUploadStatus status) {
                logDebug("onUploadStatusChanged:status = " + status);
                if (null != item && StringUtil.isValid(item.getFilePath())){
                    UiMediaInfo mediaInfo = getMediaInfoFromCache(item.getFilePath());
                    if (null != mediaInfo) {
                        switch (status){
                            case Failed:
                                // The statistic uses the clickEvent and rpage from
                                // setStatisticParams; they stay null if that was never called.
                                StatisticService.getInstance().OnRseatClick(clickEvent, rpage, "progressbar", "failed");
                                mediaInfo.setUploadStatus(UiMediaInfo.UploadStatus.FAIL);
                                break;
                            case Waiting:
                                mediaInfo.setUploadStatus(UiMediaInfo.UploadStatus.WAITING);
                                break;
                            case Uploading:
                                mediaInfo.setUploadStatus(UiMediaInfo.UploadStatus.UPLOADING);
                                break;
                            case Success:
                                logDebug("onUploadStatusChanged:status = " + status + ",ovenId = " +item.getOvenId());
                                mediaInfo.setOvenId(item.getOvenId());
                                mediaInfo.setFileId(item.getFileId() + "");
                                mediaInfo.setAuthorId(PassportService.getInstance().getUserId());
                                mediaInfo.setUploadStatus(UiMediaInfo.UploadStatus.SUCCESS);
                                mediaInfo.setReviewStatus(UiMediaInfo.ReviewStatus.UNKNOWN); // 默认审核结果
                                // On success the server-side ids and the current user are written
                                // onto the entry. It is cached again under its own album id and
                                // leaves uploadInfos, so getMediaInfoFromCache no longer finds it.
                                SharedAlbumDataManager.getInstance().putMediaInfoInCache(mediaInfo.getAlbumId(), mediaInfo);
                                uploadInfos.remove(mediaInfo);
                                break;
                            default:
                                break;
                        }
                        // Keys are compared by identity. Only the exact AlbumItem object put in by
                        // uploadFile or reload gets its status updated; an item not tracked here
                        // is never added.
                        Iterator<AlbumUploadService.AlbumItem> iterator  = uploadMap.keySet().iterator();
                        while (iterator.hasNext()){
                            AlbumUploadService.AlbumItem temp = iterator.next();
                            if (temp == item) {
                                uploadMap.put(item, status);
                                break;
                            }
                        }
                        // The status is stored before the callback, so a count taken during the
                        // callback already sees it. A successful item is dropped from the map only
                        // after the callback.
                        onCallback(status == AlbumUploadStatus.Success);
                        if (status == AlbumUploadStatus.Success) {
                            uploadMap.remove(item); // 从map中去除已经上传成功的文件
                        }
                    }
                }
            }
        });
    }


    public UiMediaInfo getMediaInfoFromCache(String filePath){
        // The search is linear and returns the first entry whose path equals filePath. It returns
        // null for an invalid path or when there is no match.
        if (StringUtil.isValid(filePath)){
            for (int i= 0; i< uploadInfos.size(); i++){
                if (uploadInfos.get(i).getFilePath().equals(filePath)){
                    return uploadInfos.get(i);
                }
            }
        }
        return null;
    }

    // 添加本地相册中的文件信息到上传队列中
    public void addUploadFiles(ArrayList<UiMediaInfo> mediaInfos){
        logDebug("addUploadFiles:albumId = " + albumId + ",mediaInfos = " + JsonUtil.toJsonStringForDebug(mediaInfos));
        // If the album is not in the shared cache, nothing is queued and the method returns
        // silently.
        if (null != mediaInfos && mediaInfos.size() > 0) {
            UiAlbumInfo albumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId + "");
            if (null == albumInfo) return;
            for (int i = 0; i < mediaInfos.size(); i++) {
                // Resetting to NONE is what makes startUploadFiles pick these entries up.
                mediaInfos.get(i).setUploadStatus(UiMediaInfo.UploadStatus.NONE);
                albumInfo.getUiMediaInfos().add(mediaInfos.get(i));
                SharedAlbumDataManager.getInstance().putMediaInfoInCache(albumId + "", mediaInfos.get(i));
                uploadInfos.add(mediaInfos.get(i));
            }
        }
    }

    // 开始上传文件
    public void startUploadFiles(){
        logDebug("startUploadFiles()");
        for (int i= 0;i< uploadInfos.size(); i++){
            logDebug("startUploadFiles：i = " +i  +"," + uploadInfos.get(i).getUploadStatus());
            // Entries already waiting, uploading, done or failed are skipped. For example, with
            // statuses [NONE, FAIL, NONE], only the first and third are sent.
            if (uploadInfos.get(i).getUploadStatus() == UiMediaInfo.UploadStatus.NONE) {
                uploadFile(uploadInfos.get(i));
            }
        }
    }

    // 获取上传状态为正在上传的数量
    public int getUploadingCount(){
        int count = 0;
        Iterator<AlbumUploadService.AlbumItem> iterator  = uploadMap.keySet().iterator();
        while (iterator.hasNext()){
            AlbumUploadService.AlbumItem temp = iterator.next();
            // Both waiting or uploading and a null status (not yet reported) count here.
            if (uploadMap.get(temp) != AlbumUploadStatus.Failed && uploadMap.get(temp) != AlbumUploadStatus.Success) { // 等待上传或正在上传
                count ++;
            }
        }
        logDebug("getUploadingCount:" + count);
        return count;
    }

    // 获取失败的上传数量
    public int getFailedCount(){
        int count = 0;
        Iterator<AlbumUploadService.AlbumItem> iterator  = uploadMap.keySet().iterator();
        while (iterator.hasNext()){
            AlbumUploadService.AlbumItem temp = iterator.next();
            if (uploadMap.get(temp) == AlbumUploadStatus.Failed) { // 上传失败
                count ++;
            }
        }
        logDebug("getFailedCount:" + count);
        return count;
    }

    // 取消上传
    public void cancelUpload(){
        Iterator<AlbumUploadService.AlbumItem> iterator  = uploadMap.keySet().iterator();
        while (iterator.hasNext()){
            AlbumUploadService.AlbumItem temp = iterator.next();
            // Each item not yet successful is withdrawn from the manager, removed from the album
            // cache and from uploadInfos, and reported with onCallback(false), once per item.
            if (uploadMap.get(temp) != AlbumUploadStatus.Success){ // 将全部没有上传成功的从后台上传队列中去除
                manager.removeUploadItem(temp);

                // 从内存数据中删除当前上传中的数据
                UiMediaInfo mediaInfo = getMediaInfoFromCache(temp.getFilePath());
                SharedAlbumDataManager.getInstance().removeFile(albumId + "", mediaInfo.getFileId());
                uploadInfos.remove(mediaInfo);
                onCallback(false);
            }
        }
        // Map entries are cleared after the loop rather than removed while iterating. Success
        // entries are dropped too.
        uploadMap.clear();
    }

    // 取消指定文件的上传
    public void cancelUpload(String filePath){
        logDebug("cancelUpload: filePath = " + filePath);
        if (!StringUtil.isValid(filePath)) return;
        Iterator<AlbumUploadService.AlbumItem> iterator  = uploadMap.keySet().iterator();
        while (iterator.hasNext()){
            AlbumUploadService.AlbumItem temp = iterator.next();
            // Appending "" turns a null path into the string "null", so a null path never equals a
            // valid filePath.
            if (null != temp && (temp.getFilePath() + "").equals(filePath)){ // 将指定文件从后台上传队列中去除
                manager.removeUploadItem(temp);

                // 从内存数据中删除当前上传中的数据
                UiMediaInfo mediaInfo = getMediaInfoFromCache(filePath);
                SharedAlbumDataManager.getInstance().removeFile(mediaInfo.getAlbumId(), mediaInfo.getFileId());
                uploadInfos.remove(mediaInfo);
                // The entry is removed during iteration, so the loop must break at once before
                // next() is called again.
                uploadMap.remove(temp);
                logDebug("cancelUpload uploadMap.size = :" + uploadMap.size());
                onCallback(false);
                break;
            }
        }
    }

    // 获取调用上传结果的回调
    public void onCallback(boolean result){
        if (null != callback) {
            // Only the success flag is passed; the second argument is always null.
            callback.onFinish(result, null);
        }
    }

    // 重试上传失败的文件
    public int retryUpload(){
        Iterator<AlbumUploadService.AlbumItem> iterator  = uploadMap.keySet().iterator();
        while (iterator.hasNext()){
            AlbumUploadService.AlbumItem temp = iterator.next();
            // Failed items are handed back to the manager as they are. Their status here stays
            // Failed until the listener reports a new one.
            if (uploadMap.get(temp) == AlbumUploadStatus.Failed){ // 将上传失败的重新加入后台上传队列
                manager.addUploadItem(temp);
            }
        }
        // The result is always 0.
        return 0;
    }


    private void uploadFile(UiMediaInfo mediaInfo){
        AlbumUploadService.AlbumItem.Type type = null;
        File file = new File(mediaInfo.getFilePath());
        long timestemp = 0;
        try {
            // A missing or non-numeric modification date leaves the timestamp at 0.
            timestemp = Long.parseLong(mediaInfo.getFileModDate());
        } catch (Exception e){
            e.printStackTrace();
        }
        long mediaAlbumId = 0;
        try {
            mediaAlbumId = Long.parseLong(mediaInfo.getAlbumId());
        } catch (Exception e){
            e.printStackTrace();
        }
        // A media type other than these three leaves type null.
        switch (mediaInfo.getType()){
            case PICTURE:
                type = AlbumUploadService.AlbumItem.Type.Picture;
                break;
            case GIF:
                type = AlbumUploadService.AlbumItem.Type.Gif;
                break;
            case VIDEO:
                type = AlbumUploadService.AlbumItem.Type.Video;
                break;
        }
        String place = mediaInfo.getPlace();
        // An invalid place, or the literal value 其他, is sent as an empty string.
        if (!StringUtil.isValid(place) || place.equals("其他")) {
            place = "";
        }
        AlbumUploadService.AlbumItem item = new AlbumUploadService.AlbumItem(type
                , timestemp
                , file
                , place);
        logDebug("uploadFile:timestemp = " + timestemp);
        // The item is registered before it is handed to the manager, so that status callbacks,
        // which are matched by identity, find its key.
        uploadMap.put(item, null);
        manager.addUploadItem(item);
    }

    private void logDebug(String txt){
        QiyiLog.d(TAG, txt);
    }
}
