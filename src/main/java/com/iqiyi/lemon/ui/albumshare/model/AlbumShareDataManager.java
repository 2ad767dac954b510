/*
 * Keeps a process-wide cache of shared albums and their media, and wraps the LemonApi calls that
 * read or change those albums, reporting every outcome through AlbumShareCallback. Server
 * responses are checked first for HTTP status 200 and then for a business code in the body, and
 * only then merged into the cache. Album lists, album details and pages of files each go through a
 * different merge that keeps some client-side fields from cached entries. Media lists are
 * re-sorted and re-indexed after each change. Upload models are held per album id so that local
 * files can have their uploads cancelled when they are deleted.
 */
package com.iqiyi.lemon.ui.albumshare.model;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.AlbumBoolDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumDeleteFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumInviteDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumListInfoBean;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.album.utils.DataUtil;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareDetailFragment;
import com.iqiyi.lemon.ui.albumshare.fragment.AlbumShareFragment;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 共享相册数据类
 */
public class AlbumShareDataManager {
    private final String TAG = "AlbumShareDataManager";

    /**
     * Business codes compared against the code field of response bodies, as distinct from the HTTP
     * status.
     */
    public final static String CODE_FAIL = "A00101";
    public final static String CODE_SERVER_UPDATE = "F10004";
    public final static String CODE_EDIT_ERROR = "F10005";
    public final static String CODE_SUCCESS = "A00000";

    /**
     * Compared with the HTTP status from response.code(); any other status is treated as a failed
     * request.
     */
    public final static int SUCCESS = 200;
    public final static int FAIL = -1;

    /**
     * Used to hand parsed file pages back from the pool thread, so that cache merging and
     * callbacks run on this handler's thread.
     */
    private final UiHandler uiHandler = new UiHandler();
    /**
     * Album cache. The list object is never replaced, only cleared and refilled, so a reference
     * from getAllAlbumsFromCache keeps showing the current contents.
     */
    private final ArrayList<UiAlbumInfo> infos = new ArrayList<>();
    private final ArrayList<UiAlbumInfo> uploadInfos = new ArrayList<>();

    /**
     * One upload model per album id; adding another model for the same id replaces the earlier
     * one.
     */
    private HashMap<String, AlbumUploadModel> uploadModelHashMap = new HashMap<>();
    /**
     * Ten core threads, used only to parse pages of album files off the callback thread.
     */
    private ThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(10);

    /**
     * The holder class is initialized by the JVM once, on first access, so each call returns the
     * same instance.
     */
    public static final AlbumShareDataManager getInstance() {
        return AlbumShareDataManager.AlbumInfoApiHolder.INSTANCE;
    }

    /**
     * Empties only the album cache; upload models stay registered.
     */
    public void clear() {
        infos.clear();
    }

    public ArrayList<UiAlbumInfo> getAllAlbumsFromCache() {
        return infos;
    }

    /**
     * Gives each media item across all cached albums an index equal to its position in its album's
     * list. It must run after any sort, insert or removal so that indices match positions again.
     */
    private void setIndex() {
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo.getUiMediaInfos() == null) {
                    continue;
                }

                for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                    uiAlbumInfo.getUiMediaInfos().get(j).setIndex(j);
                }
            }
        }
    }

    /**
     * Returns media of one cached album whose date equals the given date. If place is valid, the
     * place must match too; if place is null, any place is accepted. A non-null place that fails
     * isValid matches nothing. An invalid album id or date, or an uncached album, gives an empty
     * list.
     */
    public List<UiMediaInfo> getAlbumPoiItems(String albumId, String date, String place) {
        List<UiMediaInfo> poiItems = new ArrayList<>();
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date)) {
            UiAlbumInfo album = getAlbumByIdFromCache(albumId);
            for (int i = 0; album != null && i < album.getUiMediaInfos().size(); i++) {
                UiMediaInfo item = album.getUiMediaInfos().get(i);
                if (item.getDate().equals(date)) {
                    if (StringUtil.isValid(place) && item.getPlace().equals(place)) {
                        poiItems.add(item);
                    } else if (place == null) {
                        poiItems.add(item);
                    }
                }
            }
        }

        return poiItems;
    }

    /**
     * Returns null for an invalid id or an id with no registered model.
     */
    public AlbumUploadModel getAlbumUploadModel(String albumId) {
        if (StringUtil.isValid(albumId)) {
            if (uploadModelHashMap.containsKey(albumId)) {
                return uploadModelHashMap.get(albumId);
            }
        }

        return null;
    }

    public void addAlbumUploadModel(String albumId, AlbumUploadModel model) {
        if (StringUtil.isValid(albumId)) {
            uploadModelHashMap.put(albumId, model);
        }
    }

    /**
     * 请求用户下所有相册
     */
    public void getAllAlbumsFromServer(final BaseFragment fragment, final AlbumShareCallback callback) {
        // The callback receives the live cache list on success, and false with null on a transport
        // failure, a non-200 status, an empty body or a non-success code.
        LemonApi.getInstance().getAllAlbums(new Callback<AlbumListInfoBean>() {
            @Override
            public void onResponse(Call<AlbumListInfoBean> call, Response<AlbumListInfoBean> response) {
                logDebug("getAllAlbumsFromServer onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));
                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                AlbumListInfoBean albumListInfoBean = response.body();
                // For the album-list fragment, a server-update code shows the update view and
                // returns without calling the callback.
                if (fragment instanceof AlbumShareFragment) {
                    if (StringUtil.isValid(albumListInfoBean.code) && albumListInfoBean.code.equals(CODE_SERVER_UPDATE)) {
                        AlbumShareFragment shareFragment = (AlbumShareFragment)fragment;
                        shareFragment.showServerUpdateView();
                        return;
                    }
                }

                if (!CODE_SUCCESS.equals(albumListInfoBean.code)) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                // Each parsed album keeps the image, members and modification date of a cached
                // album with the same id; the rest comes from the server. If data is null the
                // cache is left as it was but success is still reported.
                if (albumListInfoBean.data != null) {
                    ArrayList<UiAlbumInfo> newInfos = new ArrayList<>();
                    for (int i = 0; i < albumListInfoBean.data.size(); i++) {
                        UiAlbumInfo info = DataUtil.parseUiAlbumInfo(albumListInfoBean.data.get(i));
                        UiAlbumInfo oldInfo = getAlbumByIdFromCache(info.getId());
                        // 一些客户端缓存数据，防止覆盖
                        if (oldInfo != null) {
                            info.setImage(oldInfo.getImage());
                            info.setMembers(oldInfo.getMembers());
                            info.setModDate(oldInfo.getModDate());
                        }

                        newInfos.add(info);
                    }

                    // The cache is refilled in place only after all albums are parsed, so lookups
                    // in the loop above still see the old entries.
                    infos.clear();
                    for (int j = 0; j < newInfos.size(); j++) {
                        infos.add(newInfos.get(j));
                    }
                }

                if (callback != null) {
                    callback.onFinish(true, infos);
                }
            }

            @Override
            public void onFailure(Call<AlbumListInfoBean> call, Throwable t) {
                logDebug("getAllAlbumsFromServer onFailure:" + t.getMessage());
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * 删除文件
     */
    public void deleteFile(String albumId, UiMediaInfo uiMediaInfo, final AlbumShareCallback callback) {
        // Wraps the single item in a fresh mutable list, because deleteFiles removes entries from
        // the list it is given.
        List<UiMediaInfo> medias = new ArrayList<>();
        medias.add(uiMediaInfo);
        deleteFiles(albumId, medias, callback);
    }

    /**
     * 批量删除文件
     */
    public void deleteFiles(final String albumId, List<UiMediaInfo> uiMediaInfos, final AlbumShareCallback callback) {
        // A non-numeric album id reports failure at once when there is a callback.
        long id = 0;
        try {
            id = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        // 对于本地的文件，取消上传
        for (int j = uiMediaInfos.size() - 1; j >= 0; j--) {
            if (uiMediaInfos.get(j).getDataType() != UiMediaInfo.DataType.LOCAL) {
                continue;
            }

            AlbumUploadModel uploadModel = getAlbumUploadModel(uiMediaInfos.get(j).getAlbumId());
            if (uploadModel != null) {
                uploadModel.cancelUpload(uiMediaInfos.get(j).getFilePath());
            }

            // 移除
            uiMediaInfos.remove(j);
        }

        // When every item was local there is nothing to send, and success is reported with no
        // network call.
        if (uiMediaInfos.size() == 0) {
            if (callback != null) {
                callback.onFinish(true, null);
            }
            return;
        }

        if (StringUtil.isValid(albumId) && uiMediaInfos != null && uiMediaInfos.size() > 0) {
            // An item whose file id cannot be parsed keeps 0 in its slot of deleteIds.
            long[] deleteIds = new long[uiMediaInfos.size()];
            for (int i = 0; i < uiMediaInfos.size(); i++) {
                if (uiMediaInfos.get(i) != null) {
                    try {
                        deleteIds[i] = Long.parseLong(uiMediaInfos.get(i).getFileId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            LemonApi.getInstance().deletefiles(id, deleteIds, new Callback<AlbumDeleteFilesBean>() {
                @Override
                public void onResponse(Call<AlbumDeleteFilesBean> call, Response<AlbumDeleteFilesBean> response) {
                    logDebug("deleteFiles:response = " + JsonUtil.toJsonStringForDebug(response.body()));
                    if (callback == null) {
                        return;
                    }

                    if (response == null || response.body() == null || !StringUtil.isValid(response.body().getCode()) || !response.body().getCode().equals(CODE_SUCCESS)) {
                        callback.onFinish(false, null);
                        return;
                    }

                    // Only files the server marks as deleted leave the cache and count toward the
                    // decrement. For example, with three ids sent and two reported deleted, a
                    // cached count of 10 becomes 8.
                    int deleteCount = 0;
                    for (int j = 0; j < response.body().getData().size(); j++) {
                        if (response.body().getData().get(j).isDeleted()) {
                            removeFile(albumId, response.body().getData().get(j).getFileId() + "");
                            deleteCount++;
                        }
                    }

                    UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
                    if (uiAlbumInfo != null) {
                        uiAlbumInfo.setCount(uiAlbumInfo.getCount() - deleteCount);
                    }

                    callback.onFinish(true, null);
                }

                @Override
                public void onFailure(Call<AlbumDeleteFilesBean> call, Throwable t) {
                    logDebug("deleteFiles onFailure:" + t.getMessage());
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                }
            });
        } else if (callback != null) {
            callback.onFinish(true, null);
        }
    }

    /**
     * 退出相册
     */
    public void albumQuit(String albumId, final AlbumShareCallback callback) {
        // Same parse-and-fail-early step for the album id as in deleteFiles.
        long id = 0;
        try {
            id = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        LemonApi.getInstance().albumQuit(id, new Callback<AlbumBoolDataBean>() {
            @Override
            public void onResponse(Call<AlbumBoolDataBean> call, Response<AlbumBoolDataBean> response) {
                logDebug("albumQuit:response = " + JsonUtil.toJsonStringForDebug(response.body()));
                if (callback != null) {
                    // Success depends only on the boolean data flag in the body, not on its code.
                    if (response != null && response.body() != null && response.body().isData()) {
                        callback.onFinish(true, null);
                    } else {
                        callback.onFinish(false, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<AlbumBoolDataBean> call, Throwable t) {
                logDebug("albumQuit onFailure:" + t.getMessage());
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * 编辑相册名和描述
     */
    public void editAlbumInfo(final String albumId, String name, String desc, final AlbumShareCallback callback) {
        long id = 0;
        try {
            id = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        LemonApi.getInstance().editAlbumInfo(id, name, desc, new Callback<AlbumBoolDataBean>() {
            @Override
            public void onResponse(Call<AlbumBoolDataBean> call, Response<AlbumBoolDataBean> response) {
                logDebug("albumQuit:response = " + JsonUtil.toJsonStringForDebug(response.body()));
                if (callback != null) {
                    if (response != null && response.body() != null && response.body().isData()) {
                        // On success the callback object is the response's code string.
                        callback.onFinish(true, response.body().getCode());
                    } else {
                        callback.onFinish(false, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<AlbumBoolDataBean> call, Throwable t) {
                logDebug("albumQuit onFailure:" + t.getMessage());
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * 获取相册邀请Token
     */
    public void getAlbumToken(String albumId, final AlbumShareCallback callback) {
        long id = 0;
        try {
            id = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        LemonApi.getInstance().getAlbumToken(id, new Callback<AlbumInviteDataBean>() {
            @Override
            public void onResponse(Call<AlbumInviteDataBean> call, Response<AlbumInviteDataBean> response) {
                logDebug("getAlbumToken:response = " + JsonUtil.toJsonStringForDebug(response.body()));
                if (callback != null) {
                    // Success requires the success code; the callback object is then the body's
                    // data.
                    if (response == null || response.body() == null || !StringUtil.isValid(response.body().getCode()) || !response.body().getCode().equals(CODE_SUCCESS)) {
                        callback.onFinish(false, null);
                        return;
                    }

                    callback.onFinish(true, response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<AlbumInviteDataBean> call, Throwable t) {
                logDebug("getAlbumToken onFailure:" + t.getMessage());
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * 从cache获取相册全部信息
     */
    public UiAlbumInfo getAlbumByIdFromCache(String id) {
        // Linear search over the cache, returning the first album whose id equals the given one;
        // an invalid id returns null.
        logDebug("getAlbumByIdFromCache:albumId = " + id);
        if (StringUtil.isValid(id)) {
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).getId().equals(id)) {
                    return infos.get(i);
                }
            }
        }

        return null;
    }

    //相册中我添加的照片
    public UiAlbumInfo getMyPhotoInAlbumFromCache(String id) {
        logDebug("getMyPhotoInAlbumFromCache:id = " + id);

        UiAlbumInfo cacheUiAlbumInfo = getAlbumByIdFromCache(id);
        // Works on a clone of the cached album and removes, from the clone's media list, every
        // item whose author id differs from the signed-in user's id. The loop runs backward so
        // removals don't skip items. An uncached album returns null.
        UiAlbumInfo uiAlbumInfo = cacheUiAlbumInfo == null ? null : (UiAlbumInfo)cacheUiAlbumInfo.clone();
        if (uiAlbumInfo != null) {
            for (int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
                if (!PassportService.getInstance().getUserId().equals(uiAlbumInfo.getUiMediaInfos().get(i).getAuthorId())) {
                    uiAlbumInfo.getUiMediaInfos().remove(i);
                }
            }
        }
        return uiAlbumInfo;
    }

    /**
     * 保存或者更新UiAlbumInfo到缓存中
     */
    public void putAlbumInfoInCache(UiAlbumInfo uiAlbumInfo) {
        // Replaces the cached album with the same id at its current position, or appends it, so
        // the album order is kept.
        String id = uiAlbumInfo.getId();
        int i = 0;
        for (; i < infos.size(); i++) {
            if (infos.get(i).getId().equals(id)) {
                break;
            }
        }

        if (i >= infos.size()) {
            infos.add(uiAlbumInfo);
        } else {
            infos.set(i, uiAlbumInfo);
        }
    }

    /**
     * 保存或者更新UiMediaInfo到缓存中
     */
    public void putMediaInfoInCache(String albumId, UiMediaInfo uiMediaInfo) {
        logDebug("putMediaInfoInCache:uiMediaInfo = " + JsonUtil.toJsonStringForDebug(uiMediaInfo));

        // Deduplicates by file id first. An item whose file id matches an existing one replaces
        // it. Otherwise an existing item that finished uploading and has the same oven id is
        // replaced. If neither matches, or both ids are invalid, the item is appended. For
        // example, a server item with file id 7 replaces the cached item with file id 7 in place.
        String fileId = uiMediaInfo.getFileId();
        String ovenId = uiMediaInfo.getOvenId();
        UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        // Media for albums that are not cached are dropped.
        if (uiAlbumInfo == null) {
            return;
        }

        // 目前以fileId去重，ovenId作为辅助检测
        if (uiAlbumInfo.getUiMediaInfos() == null) {
            uiAlbumInfo.setUiMediaInfos(new ArrayList<UiMediaInfo>());
        }

        boolean isNew = true;
        boolean valid = StringUtil.isValid(fileId) || StringUtil.isValid(ovenId);
        if (valid) {
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                String uuid = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
                if (StringUtil.isValid(fileId) && StringUtil.isValid(uuid) && uuid.equals(fileId)) {
                    uiAlbumInfo.getUiMediaInfos().set(i, uiMediaInfo);
                    isNew = false;
                    break;
                } else if (uiAlbumInfo.getUiMediaInfos().get(i).getUploadStatus() == UiMediaInfo.UploadStatus.SUCCESS) {
                    String uuid2 = uiAlbumInfo.getUiMediaInfos().get(i).getOvenId();
                    if (StringUtil.isValid(uuid2) && uuid2.equals(ovenId)) {
                        uiAlbumInfo.getUiMediaInfos().set(i, uiMediaInfo);
                        isNew = false;
                        break;
                    }
                }
            }
        }

        if (isNew) {
            uiAlbumInfo.getUiMediaInfos().add(uiMediaInfo);
        }

        // Sorting may reorder the list, so indices are rebuilt afterwards for every cached album,
        // not just this one.
        DataUtil.sort(uiAlbumInfo);
        setIndex();
    }

    /**
     * Returns false only for CODE_FAIL; a missing or invalid code counts as membership.
     */
    private boolean checkIsMemmber(final BaseFragment fragment, String code) {
        if (!StringUtil.isValid(code)) {
            return true;
        }

        if (code.equals(CODE_FAIL)) {
            return false;
        }

        return true;
    }

    /**
     * 获取相册信息
     */
    public void getAlbumByIdFromServer(final BaseFragment fragment, final String albumId, final AlbumShareCallback callback) {
        QiyiLog.d(TAG, "getAlbumByIdFromServer albumId = " + albumId);

        long id = 0;
        try {
            id = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        // Transport failure, a non-200 status, or a body without data reports failure.
        LemonApi.getInstance().getAlbumById(id, new Callback<AlbumInfoBean>() {
            @Override
            public void onResponse(Call<AlbumInfoBean> call, Response<AlbumInfoBean> response) {
                QiyiLog.d(TAG, "getAlbumByIdFromServer onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));
                if (response.code() != SUCCESS) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                // Server time is read from this response header and stored on the parsed album; it
                // is null when the header is absent.
                String serverTime = response.headers().get("X-Lemon-Time");

                if (response.body() != null && response.body().data != null) {
                    AlbumInfoBean albumInfoBean = response.body();

                    // In the detail fragment, a failure code means the user is no longer a member.
                    // The fragment handles removal and no callback is made.
                    if (fragment instanceof AlbumShareDetailFragment) {
                        if (!checkIsMemmber(fragment, albumInfoBean.code)) {
                            AlbumShareDetailFragment shareFragment = (AlbumShareDetailFragment)fragment;
                            shareFragment.removeByAdmin();
                            return;
                        }
                    }

                    UiAlbumInfo fromServerUiAlbumInfo = DataUtil.parseUiAlbumInfo(albumInfoBean.data);
                    fromServerUiAlbumInfo.setServerTime(serverTime);

                    UiAlbumInfo fromCacheUiAlbumInfo = getAlbumByIdFromCache(albumId);
                    // Count, media list and last operator come from the cached album. The media
                    // list is filled page by page by getAlbumFilesFromServer, and the count is
                    // adjusted locally by deleteFiles, so overwriting them here would lose that
                    // state.
                    if (fromCacheUiAlbumInfo != null) {
                        // 部分字段需要从本地缓存中获取
                        fromServerUiAlbumInfo.setCount(fromCacheUiAlbumInfo.getCount());
                        fromServerUiAlbumInfo.setUiMediaInfos(fromCacheUiAlbumInfo.getUiMediaInfos());
                        fromServerUiAlbumInfo.setLastOperator(fromCacheUiAlbumInfo.getLastOperator());
                    }

                    putAlbumInfoInCache(fromServerUiAlbumInfo);
                    callback.onFinish(true, fromServerUiAlbumInfo);
                    return;
                }

                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<AlbumInfoBean> call, Throwable t) {
                QiyiLog.d(TAG, "getAlbumByIdFromServer onFailure:" + t.getMessage());
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * 获取相册内容列表
     */
    public void getAlbumFilesFromServer(final BaseFragment fragment, final String albumId, int timePage, final AlbumShareCallback callback) {
        QiyiLog.d(TAG, "getAlbumFilesFromServer albumId = " + albumId);

        long id = 0;
        try {
            id = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        // timePage is passed straight to the API and selects which page of files is fetched.
        LemonApi.getInstance().getAlbumFiles(id, timePage, new Callback<AlbumFilesBean>() {
            @Override
            public void onResponse(Call<AlbumFilesBean> call, Response<AlbumFilesBean> response) {
                QiyiLog.d(TAG, "getAlbumFilesFromServer onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));
                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                // For a non-member code the call ends without a callback.
                if (!checkIsMemmber(fragment, response.body().code)) {
                    return;
                }

                final AlbumFilesBean bean = response.body();
                if (bean.data == null || bean.data.content == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                if (threadPool == null) {
                    return;
                }

                // Parsing runs on the pool thread; merging and the callback are posted back
                // through uiHandler.
                threadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        final List<UiMediaInfo> parsedInfos = new ArrayList<>();
                        for (int i = 0; i < bean.data.content.size(); i++) {
                            UiMediaInfo uiMediaInfo = DataUtil.parseUiMediaInfo(bean.data.content.get(i));
                            uiMediaInfo.setAlbumId(albumId);
                            parsedInfos.add(uiMediaInfo);
                        }

                        // The album is looked up before merging. putMediaInfoInCache changes that
                        // same cached object, so the callback sees the merged media. If the album
                        // is not cached, the merge does nothing and the callback gets null.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
                                for (int i = 0; i < parsedInfos.size(); i++) {
                                    putMediaInfoInCache(albumId, parsedInfos.get(i));
                                }

                                if (callback != null) {
                                    // 已经到最后一页了
                                    if (bean.data.content.size() == 0) {
                                        callback.onFinish(true, null);
                                    } else {
                                        callback.onFinish(true, uiAlbumInfo);
                                    }
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailure(Call<AlbumFilesBean> call, Throwable t) {
                QiyiLog.d(TAG, "getAlbumFliesFromServer onFailure:" + t.getMessage());
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * 删除本地缓存中的文件
     */
    public void removeFile(String albumId, String fileId) {
        // Both ids must be valid.
        logDebug("removeFile:albumId = " + albumId + ",fileId = " + fileId);

        if (StringUtil.isValid(albumId) && StringUtil.isValid(fileId)) {
            boolean albumFlag = false;

            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            if (uiAlbumInfo != null) {
                albumFlag = true;

                // Scans from the end and removes only the last item with a matching file id.
                // Indices are rebuilt only when the album was found in the cache.
                for (int j = uiAlbumInfo.getUiMediaInfos().size() - 1; j >= 0; j--) {
                    if (uiAlbumInfo.getUiMediaInfos().get(j).getFileId().equals(fileId)) {
                        uiAlbumInfo.getUiMediaInfos().remove(j);
                        break;
                    }
                }
            }

            if (albumFlag) {
                setIndex();
            }
        }
    }

    /**
     * 将日期转化为日期值
     */
    private long getMillis(String date) {
        // Parses the yyyy/MM/dd HH:mm:ss pattern in the default time zone; text that fails to
        // parse yields 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long millis = 0;
        try {
            millis = simpleDateFormat.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return millis;
    }

    private void logDebug(String content) {
        QiyiLog.d(TAG, content);
    }

    /**
     * The type of object depends on the call: the album list, a UiAlbumInfo, a code string, token
     * data, or null.
     */
    public interface AlbumShareCallback {
        void onFinish(boolean success, Object object);
    }

    private static class AlbumInfoApiHolder {
        private static final AlbumShareDataManager INSTANCE = new AlbumShareDataManager();
    }
}
