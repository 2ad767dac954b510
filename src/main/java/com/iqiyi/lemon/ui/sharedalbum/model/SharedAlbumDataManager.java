/*
 * Holds one process-wide, in-memory cache of shared albums, their media and feeds, the user's
 * favorites and plates, and wraps the server calls that fill and change that cache. Most server
 * methods treat a non-200 HTTP status, a null body or a business code other than CODE_SUCCESS as
 * failure. On success they parse the beans into Ui objects, update the cached lists and then
 * report through AlbumShareCallback.onFinish. The same feed can sit in several lists at once
 * (home, album, per-creator, favorites, single fetch), so like, favorite and delete walk all of
 * them. Paged loads clear their list only when the requested index is zero or less, and append
 * otherwise.
 */
package com.iqiyi.lemon.ui.sharedalbum.model;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseFragment;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.service.data.LemonApi;
import com.iqiyi.lemon.service.data.bean.AddFavoritesBean;
import com.iqiyi.lemon.service.data.bean.AlbumBoolDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumDeleteFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumFilesBean;
import com.iqiyi.lemon.service.data.bean.AlbumInfoBean;
import com.iqiyi.lemon.service.data.bean.AlbumInviteDataBean;
import com.iqiyi.lemon.service.data.bean.AlbumListInfoBean;
import com.iqiyi.lemon.service.data.bean.BoolDataBean;
import com.iqiyi.lemon.service.data.bean.FavoriteListBean;
import com.iqiyi.lemon.service.data.bean.FeedBean;
import com.iqiyi.lemon.service.data.bean.FeedListBean;
import com.iqiyi.lemon.service.data.bean.FeedShareBean;
import com.iqiyi.lemon.service.data.bean.MyPlateListBean;
import com.iqiyi.lemon.service.data.bean.PlateListBean;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.feed.fragment.FeedTabFragment;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiPlateGroupInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiPlateInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.sharedalbum.fragment.SharedAlbumFragment;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StringUtil;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One shared instance, reached through getInstance, owns every list below, so all screens read and
 * mutate the same cached objects.
 */
public class SharedAlbumDataManager {

    /**
     * Business codes are compared with the code string in a response body, and are separate from
     * the HTTP status in SUCCESS.
     */
    public static final String CODE_EDIT_ERROR = "F10005";
    /**
     * When a SharedAlbumFragment asks for the album list and gets this code,
     * getAllAlbumsFromServer shows the server update view and returns without calling the
     * callback.
     */
    public static final String CODE_SERVER_UPDATE = "F10004";
    public static final String CODE_SUCCESS = "A00000";
    /**
     * checkIsMemmber treats this code, and only this code, as the current user no longer belonging
     * to the album.
     */
    public static final String CODE_FAIL = "A00101";

    /**
     * Compared with response.code(), the HTTP status, so any other status, including other 2xx
     * values such as 201, takes the failure path.
     */
    public static final int SUCCESS = 200;
    public static final int FAIL = -1;

    private final String TAG = "SharedAlbumDataManager";

    /**
     * getAlbumFilesFromServer posts its parsing and its callback through this handler, so both run
     * as separate queued tasks on the handler's thread.
     */
    private final UiHandler uiHandler = new UiHandler();

    /**
     * The album cache. Lookups scan it in order by id, getAllAlbumsFromServer replaces its
     * contents, and putAlbumInfoInCache updates or appends one album at a time.
     */
    private final ArrayList<UiAlbumInfo> infos = new ArrayList<>();
    private final ArrayList<UiAlbumInfo> uploadInfos = new ArrayList<>();
    /**
     * Home feed pages are loaded by getFeedListFromServer when neither a creator nor an album is
     * given. Page zero clears the list and later pages append.
     */
    private final ArrayList<UiFeedInfo> homeFeedList = new ArrayList<>();
    /**
     * Single feeds fetched by id. putFeedInCache keeps at most one entry per feedId by replacing
     * an existing match.
     */
    private final ArrayList<UiFeedInfo> feedList = new ArrayList<>();
    /**
     * Pages of the current user's favorites, filled by getMyFavoritesList and trimmed by
     * removeFavorites.
     */
    private final ArrayList<UiFeedInfo> favoritesList = new ArrayList<>();
    /**
     * Upload models keyed by album id string. deleteFiles looks them up to cancel uploads of media
     * that exist only locally.
     */
    private HashMap<String, AlbumUploadModel> uploadModelHashMap = new HashMap<>();
    /**
     * Maps a creator uid to that creator's published feed pages. The current user's list is stored
     * under their own uid from PassportService.
     */
    private final HashMap<Long, ArrayList<UiFeedInfo>> publishMap = new HashMap<>();
    /**
     * Plate groups from getPlates. A group is only added when it has at least one album.
     */
    private final List<UiPlateGroupInfo> allPlates = new ArrayList<>();
    private final List<UiPlateInfo> myPlates = new ArrayList<>();

    /**
     * Ten core threads. Nothing in this class submits work to it.
     */
    private ThreadPoolExecutor threadPool = new ScheduledThreadPoolExecutor(10);

    /**
     * Every asynchronous method reports through this interface. result tells success, and
     * resultObject depends on the method: the album list, a UiAlbumInfo, a response data object, a
     * Boolean flag, a code string, or null.
     */
    public interface AlbumShareCallback {
        void onFinish(boolean result, Object resultObject);
    }

    /**
     * The holder idiom creates the instance lazily on the first getInstance call. JVM class
     * initialisation guarantees it is built once, even across threads.
     */
    private static class AlbumInfoApiHolder {
        private static final SharedAlbumDataManager INSTANCE = new SharedAlbumDataManager();
    }

    public static final SharedAlbumDataManager getInstance() {
        return AlbumInfoApiHolder.INSTANCE;
    }

    /**
     * Empties the album list and every feed list. Upload models, plates and uploadInfos are left
     * as they are, so those survive this reset.
     */
    public void clear() {
        infos.clear();
        if (homeFeedList != null) {
            homeFeedList.clear();
        }
        if (publishMap != null) {
            publishMap.clear();
        }
        if (feedList != null) {
            feedList.clear();
        }
        if (favoritesList != null) {
            favoritesList.clear();
        }
    }

    /**
     * Returns the cached list itself, not a copy. Later refreshes change what the caller holds,
     * and caller edits change the cache.
     */
    public ArrayList<UiAlbumInfo> getAllAlbumsFromCache() {
        return infos;
    }

    public ArrayList<UiFeedInfo> getHomeFeedListFromCache() {
        return homeFeedList;
    }

    /**
     * Looks up the list under the logged-in user's numeric id. The result is null until a publish
     * page for that uid has been loaded through getFeedListFromServer.
     */
    public ArrayList<UiFeedInfo> getMyFeedListFromCache() {
        return publishMap.get(Long.valueOf(PassportService.getInstance().getUserIdAsLong()));
    }

    public ArrayList<UiFeedInfo> getMyFeedListFromCache(long feedCreatedId) {
        return publishMap.get(Long.valueOf(feedCreatedId));
    }

    /**
     * Drops the whole published list for that creator, so the next
     * getMyFeedListFromCache(feedCreatedId) returns null until it is loaded again.
     */
    public void removePublishFeedListFromCache(long feedCreatedId) {
        publishMap.remove(Long.valueOf(feedCreatedId));
    }

    public ArrayList<UiFeedInfo> getMyFavoritesListFromCache() {
        return favoritesList;
    }

    /**
     * Returns the first cached feed with this id, searching in a fixed order. That order is: the
     * album's feed list (only when albumId is valid), then home, then single fetches, then each
     * creator's published list, then favorites. If copies of one feed differ, the album's copy
     * wins. Callers that only know the id pass an empty albumId so the album step is skipped, and
     * null means no list holds it.
     */
    public UiFeedInfo getFeedFromCache(String albumId, long feedId) {
        UiAlbumInfo uiAlbumInfo = null;

        if (StringUtil.isValid(albumId)) {
            uiAlbumInfo = getAlbumByIdFromCache(albumId);
            if (uiAlbumInfo != null && uiAlbumInfo.getFeedList() != null) {
                for (int i = 0; i < uiAlbumInfo.getFeedList().size(); i++) {
                    if (uiAlbumInfo.getFeedList().get(i).feedId == feedId) {
                        return uiAlbumInfo.getFeedList().get(i);
                    }
                }
            }
        }

        if (homeFeedList != null) {
            for (int i = 0; i < homeFeedList.size(); i++) {
                if (homeFeedList.get(i).feedId == feedId) {
                    return homeFeedList.get(i);
                }
            }
        }

        if (feedList != null) {
            for (int i = 0; i < feedList.size(); i++) {
                if (feedList.get(i).feedId == feedId) {
                    return feedList.get(i);
                }
            }
        }

        // HashMap key order is unspecified, so when two creators' lists hold the same feedId,
        // which one is returned is not defined.
        Set<Long> keys = publishMap.keySet();
        for (long key : keys) {
            ArrayList<UiFeedInfo> feedInfos = publishMap.get(key);
            if (feedInfos != null) {
                for (int j = 0; j < feedInfos.size(); j++) {
                    if (feedInfos.get(j).feedId == feedId) {
                        return feedInfos.get(j);
                    }
                }
            }
        }

        if (favoritesList != null) {
            for (int k = 0; k < favoritesList.size(); k++) {
                if (favoritesList.get(k).feedId == feedId) {
                    return favoritesList.get(k);
                }
            }
        }
        return null;
    }

    /**
     * Finds which feed of the cached album contains the file with this id, and returns 0 when the
     * album is not cached or no feed holds it. The break only leaves the inner media loop, so if
     * two feeds contain the same file, the later feed's id is the one returned. fileId must be
     * non-null whenever any media is compared.
     */
    public long getFeedIdFromCache(String albumId, String fileId) {
        UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);

        long feedId = 0;
        if (uiAlbumInfo != null && uiAlbumInfo.getFeedList() != null) {
            for (int i = 0; i < uiAlbumInfo.getFeedList().size(); i++) {

                if (uiAlbumInfo.getFeedList().get(i).mediaList != null) {
                    for (int j = 0; j < uiAlbumInfo.getFeedList().get(i).mediaList.size(); j++) {
                        String fileList = uiAlbumInfo.getFeedList().get(i).mediaList.get(j).getFileId();
                        if (StringUtil.isValid(fileList) && fileId.equals(fileList)) {
                            feedId = uiAlbumInfo.getFeedList().get(i).feedId;
                            break;
                        }
                    }
                }

            }
        }

        logDebug("getFeedIdFromCache:albumId = " + albumId + ",fileId = " + fileId + ",feedId = " + feedId);
        return feedId;
    }

    /**
     * Replaces the entry with the same feedId in place, keeping its position, or appends when
     * there is none. A null feed is ignored.
     */
    private void putFeedInCache(UiFeedInfo uiFeedInfo) {
        if (uiFeedInfo != null) {
            for (int i = 0; i < feedList.size(); i++) {
                if (feedList.get(i).feedId == uiFeedInfo.feedId) {
                    feedList.set(i, uiFeedInfo);
                    return;
                }
            }
            feedList.add(uiFeedInfo);
        }
    }

    /**
     * Renumbers every cached album's media to 0..n-1 in current list order, not just the album
     * that changed. It is called after sorting and removals so that each stored index matches the
     * item's position.
     */
    private void setIndex() {
        if (infos != null) {
            for (int i = 0; i < infos.size(); i++) {
                UiAlbumInfo uiAlbumInfo = infos.get(i);
                if (uiAlbumInfo.getUiMediaInfos() != null) {
                    for (int j = 0; j < uiAlbumInfo.getUiMediaInfos().size(); j++) {
                        uiAlbumInfo.getUiMediaInfos().get(j).setIndex(j);
                    }
                }
            }
        }
    }

    /**
     * Collects the cached album's media taken on date. A null key keeps every item of that date. A
     * valid key keeps only items whose place equals it. A non-null but invalid key keeps nothing,
     * because neither branch matches. The album must be cached with a media list, and every media
     * item must have a date.
     */
    public List<UiMediaInfo> getAlbumPoiItems(String albumId, String date, String key) {
        List<UiMediaInfo> poiList = new ArrayList<>();
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                if (uiMediaInfo.getDate().equals(date)) {
                    if (StringUtil.isValid(key) && uiMediaInfo.getPlace().equals(key)) {
                        poiList.add(uiMediaInfo);
                    } else if (key == null) {
                        poiList.add(uiMediaInfo);
                    }
                }

            }
        }

        return poiList;
    }

    /**
     * Same filter as getAlbumPoiItems, with one more condition: the media author id must equal
     * uid. For example, uid "5", a matching date and a null key return every photo by author 5 on
     * that date.
     */
    public List<UiMediaInfo> getAlbumPoiItemsByUid(String albumId, String uid, String date, String key) {
        List<UiMediaInfo> poiList = new ArrayList<>();
        if (StringUtil.isValid(albumId) && StringUtil.isValid(date) && StringUtil.isValid(uid)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                UiMediaInfo uiMediaInfo = uiAlbumInfo.getUiMediaInfos().get(i);
                if (uiMediaInfo.getAuthorId().equals(uid) && uiMediaInfo.getDate().equals(date)) {
                    if (StringUtil.isValid(key) && uiMediaInfo.getPlace().equals(key)) {
                        poiList.add(uiMediaInfo);
                    } else if (key == null) {
                        poiList.add(uiMediaInfo);
                    }
                }

            }
        }

        return poiList;
    }

    /**
     * Returns null for an invalid id or when no model was registered for that album.
     */
    public AlbumUploadModel getAlbumUploadModel(String albumId) {
        AlbumUploadModel albumUploadModel = null;
        if (StringUtil.isValid(albumId) && uploadModelHashMap.containsKey(albumId)) {
            albumUploadModel = uploadModelHashMap.get(albumId);
        }

        return albumUploadModel;
    }

    /**
     * Stores the model even when it is null, replacing any previous model for the album. Invalid
     * ids are ignored.
     */
    public void addAlbumUploadModel(String albumId, AlbumUploadModel albumUploadModel) {
        if (StringUtil.isValid(albumId)) {
            uploadModelHashMap.put(albumId, albumUploadModel);
        }
    }

    /**
     * Refreshes the album list from the server. Each new album keeps the image, members and
     * modDate of the previously cached album with the same id, so details loaded elsewhere survive
     * a list refresh. When the body has no data, the old list stays and is still reported with
     * success. On success the callback receives the live infos list.
     */
    public void getAllAlbumsFromServer(final BaseFragment fragment, final AlbumShareCallback callback) {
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

                // The server-update check only applies when the caller is a SharedAlbumFragment.
                // Other callers fall through to the plain CODE_SUCCESS test below.
                if (fragment instanceof SharedAlbumFragment) {
                    if (StringUtil.isValid(albumListInfoBean.code) && albumListInfoBean.code.equals(CODE_SERVER_UPDATE)) {
                        ((SharedAlbumFragment) fragment).showServerUpdateView();
                        return;
                    }
                }

                if (!albumListInfoBean.code.equals(CODE_SUCCESS)) {
                    callback.onFinish(false, null);
                    return;
                }

                if (albumListInfoBean.data != null) {
                    // The whole response is parsed into a separate list before infos is cleared,
                    // because each getAlbumByIdFromCache lookup needs the old entries to copy the
                    // retained fields.
                    ArrayList<UiAlbumInfo> uiAlbumInfoList = new ArrayList<>();
                    for (int i = 0; i < albumListInfoBean.data.size(); i++) {
                        UiAlbumInfo uiAlbumInfo = DataUtil.parseUiAlbumInfo(albumListInfoBean.data.get(i));
                        UiAlbumInfo itemRetain = getAlbumByIdFromCache(uiAlbumInfo.getId());
                        if (itemRetain != null) {
                            uiAlbumInfo.setImage(itemRetain.getImage());
                            uiAlbumInfo.setMembers(itemRetain.getMembers());
                            uiAlbumInfo.setModDate(itemRetain.getModDate());
                        }
                        uiAlbumInfoList.add(uiAlbumInfo);
                    }
                    infos.clear();
                    for (int i = 0; i < uiAlbumInfoList.size(); i++) {
                        infos.add(uiAlbumInfoList.get(i));
                    }
                }

                if (callback != null) {
                    callback.onFinish(true, SharedAlbumDataManager.this.infos);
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
     * Wraps the single item in a mutable ArrayList, because deleteFiles removes local entries from
     * the list it is given.
     */
    public void deleteFile(final String albumId, final UiMediaInfo uiMediaInfo, final AlbumShareCallback callback) {
        List<UiMediaInfo> fileList = new ArrayList<>();
        fileList.add(uiMediaInfo);
        deleteFiles(albumId, fileList, callback);
    }

    /**
     * Deletes media from an album and mirrors the result in the cache. The caller's list is
     * changed: items that exist only locally have their upload cancelled and are removed from it.
     * Only the remaining items are sent to the server by numeric file id. When every item was
     * local, this reports success with null and makes no request.
     */
    public void deleteFiles(final String albumId, final List<UiMediaInfo> uiMediaInfoList,
            final AlbumShareCallback callback) {

        long albumIdLong = 0;
        try {
            albumIdLong = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        // Walks backwards so that removing index i does not shift items still to be checked.
        for (int i = uiMediaInfoList.size() - 1; i >= 0; i--) {
            if (uiMediaInfoList.get(i).getDataType() == UiMediaInfo.DataType.LOCAL) {
                // The upload model is looked up by each media item's own album id, not by the
                // albumId parameter.
                AlbumUploadModel albumUploadModel = getAlbumUploadModel(uiMediaInfoList.get(i).getAlbumId());
                if (albumUploadModel != null) {
                    albumUploadModel.cancelUpload(uiMediaInfoList.get(i).getFilePath());
                }

                uiMediaInfoList.remove(i);
            }
        }
        if (uiMediaInfoList.size() == 0) {
            callback.onFinish(true, null);
            return;
        }

        if (StringUtil.isValid(albumId) && uiMediaInfoList != null && uiMediaInfoList.size() > 0) {
            // An element that is null, or whose file id does not parse as a long, leaves its slot
            // in files at 0.
            long files[] = new long[uiMediaInfoList.size()];
            for (int i = 0; i < uiMediaInfoList.size(); i++) {
                if (uiMediaInfoList.get(i) != null) {
                    try {
                        files[i] = Long.parseLong(uiMediaInfoList.get(i).getFileId());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            LemonApi.getInstance().deletefiles(albumIdLong, files, new Callback<AlbumDeleteFilesBean>() {
                @Override
                public void onResponse(Call<AlbumDeleteFilesBean> call, Response<AlbumDeleteFilesBean> response) {

                    logDebug("deleteFiles:response = " + JsonUtil.toJsonStringForDebug(response.body()));

                    if (callback != null) {
                        if (response == null || response.body() == null || !StringUtil.isValid(response.body().getCode())
                                || !response.body().getCode().equals(CODE_SUCCESS)) {
                            callback.onFinish(false, null);
                            return;
                        }
                        // Each entry the server marks deleted is removed from every cache through
                        // removeFile, and the cached album count drops by the number removed. For
                        // example, sending 3 ids with 2 reported deleted takes a count of 10 down
                        // to 8.
                        int successCount = 0;
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            if (response.body().getData().get(i).isDeleted()) {
                                removeFile(albumId, response.body().getData().get(i).getFileId() + "");
                                successCount++;
                            }
                        }

                        UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);

                        if (uiAlbumInfo != null) {
                            uiAlbumInfo.setCount(uiAlbumInfo.getCount() - successCount);
                        }

                        // With one file, the result is that entry's deleted flag, but only when
                        // the response holds exactly one entry with the same id. Otherwise it is
                        // false. With several files the result is always true, and callers must
                        // read the per-file data list to see which deletions failed.
                        if (files.length == 1) {
                            if (response.body().getData() != null && response.body().getData().size() == 1
                                    && response.body().getData().get(0).getFileId() == files[0]) {
                                callback.onFinish(response.body().getData().get(0).isDeleted(), response.body().getData());
                                return;
                            } else {
                                callback.onFinish(false, response.body().getData());
                                return;
                            }
                        } else {
                            callback.onFinish(true, response.body().getData());
                            return;
                        }
                    }
                }

                @Override
                public void onFailure(Call<AlbumDeleteFilesBean> call, Throwable t) {
                    logDebug("deleteFiles onFailure:" + t.getMessage());

                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFinish(true, null);
            }
            return;
        }
    }

    public void albumQuit(final String albumId, final AlbumShareCallback callback) {
        albumQuit(true, albumId, callback);
    }

    /**
     * Leaves the album. Success here is the body's boolean data, not the business code. With
     * isDelete, the album's non-recommended home feeds are dropped. The album itself stays in
     * infos.
     */
    public void albumQuit(final boolean isDelete, final String albumId, final AlbumShareCallback callback) {
        long albumIdLong = 0;
        try {
            albumIdLong = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }
        LemonApi.getInstance().albumQuit(albumIdLong, new Callback<AlbumBoolDataBean>() {
            @Override
            public void onResponse(Call<AlbumBoolDataBean> call, Response<AlbumBoolDataBean> response) {

                logDebug("albumQuit:onResponse = " + JsonUtil.toJsonStringForDebug(response.body()));

                if (callback != null) {
                    if (response != null && response.body() != null && response.body().isData()) {
                        if (isDelete) {
                            deleteAlbumAndFeedWithoutMyFeed(albumId);
                        }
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
     * Removes from the home feed list every feed of this album whose recommend field is 0.
     * Recommended feeds of the album remain visible. Ids are compared as strings, so "42" matches
     * a feed whose albumId is 42.
     */
    public void deleteAlbumAndFeedWithoutMyFeed(String albumId) {
        for (int i = homeFeedList.size() - 1; i >= 0; i--) {
            UiFeedInfo feedInfo = homeFeedList.get(i);
            if (albumId.equals(feedInfo.albumId + "")) {
                boolean recommend = feedInfo.recommend == 0;
                if (recommend) {
                    homeFeedList.remove(i);
                }
            }
        }
    }

    /**
     * Renames the album and sets its note. On a true data flag, the cached album gets the new name
     * and note, and the callback receives the body's code string. The album must be in the cache
     * at that point.
     */
    public void editAlbumInfo(final String albumId, final String albumName, final String albumNote, final AlbumShareCallback callback) {
        long albumIdLong = 0;
        try {
            albumIdLong = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }
        LemonApi.getInstance().editAlbumInfo(albumIdLong, albumName, albumNote, new Callback<AlbumBoolDataBean>() {
            @Override
            public void onResponse(Call<AlbumBoolDataBean> call, Response<AlbumBoolDataBean> response) {

                logDebug("albumQuit:response = " + JsonUtil.toJsonStringForDebug(response.body()));

                if (callback != null) {
                    if (response != null && response.body() != null && response.body().isData()) {
                        getAlbumByIdFromCache(albumId).setName(albumName);
                        getAlbumByIdFromCache(albumId).setNote(albumNote);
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
     * Fetches the album's invitation data. On CODE_SUCCESS the callback receives the body's data
     * object, and nothing is cached.
     */
    public void getAlbumToken(String albumId, final AlbumShareCallback callback) {
        long albumIdLong = 0;
        try {
            albumIdLong = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        LemonApi.getInstance().getAlbumToken(albumIdLong, new Callback<AlbumInviteDataBean>() {
            @Override
            public void onResponse(Call<AlbumInviteDataBean> call, Response<AlbumInviteDataBean> response) {

                logDebug("getAlbumToken:response = " + JsonUtil.toJsonStringForDebug(response.body()));

                if (callback != null) {
                    if (response == null || response.body() == null || !StringUtil.isValid(response.body().getCode())
                            || !response.body().getCode().equals(CODE_SUCCESS)) {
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
     * Fetches share information for one feed. Nothing is cached, and on success the callback gets
     * the body's data.
     */
    public void getFeedShareInfo(long feedId, final AlbumShareCallback callback) {
        LemonApi.getInstance().getFeedShareInfo(feedId, new Callback<FeedShareBean>() {

            @Override
            public void onResponse(Call<FeedShareBean> call, Response<FeedShareBean> response) {

                logDebug("getFeedShareInfo:response = " + JsonUtil.toJsonStringForDebug(response.body()));

                if (callback != null) {
                    if (response == null || response.body() == null || !StringUtil.isValid(response.body().code)
                            || !response.body().code.equals(CODE_SUCCESS)) {
                        callback.onFinish(false, null);
                        return;
                    }
                    callback.onFinish(true, response.body().data);
                }
            }

            @Override
            public void onFailure(Call<FeedShareBean> call, Throwable t) {
                logDebug("getFeedShareInfo onFailure:" + t.getMessage());
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Linear scan returning the first album with an equal id, or null for an invalid id or a miss.
     * Every cached album must have a non-null id.
     */
    public UiAlbumInfo getAlbumByIdFromCache(String albumId) {
        logDebug("getAlbumByIdFromCache:albumId = " + albumId);
        UiAlbumInfo uiAlbumInfo = null;
        if (StringUtil.isValid(albumId)) {
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).getId().equals(albumId)) {
                    uiAlbumInfo = infos.get(i);
                    break;
                }
            }
        }
        return uiAlbumInfo;
    }

    /**
     * Emits the cached album at once when present. Otherwise it loads the album from the server,
     * which also caches it, and fails the Single when the callback does not deliver a UiAlbumInfo.
     * subscribeOn puts the subscribe body, and so the cache read and request start, on the Android
     * main thread.
     */
    public Single<UiAlbumInfo> getAlbumInfo(final String albumId) {
        return Single.create(new SingleOnSubscribe<UiAlbumInfo>() {
            @Override
            public void subscribe(final SingleEmitter<UiAlbumInfo> emitter) throws Exception {


                UiAlbumInfo albumInfo = getAlbumByIdFromCache(albumId);

                if (albumInfo != null) {
                    // Disposal is checked before emitting, so a subscriber that has already gone
                    // away gets no result.
                    if (!emitter.isDisposed()) {
                        emitter.onSuccess(albumInfo);
                    }
                } else {
                    // No fragment is passed when loading from the server here.
                    getAlbumByIdFromServer(null, albumId, new AlbumShareCallback() {
                        @Override
                        public void onFinish(boolean result, Object resultObject) {
                            if (!emitter.isDisposed()) {
                                if (resultObject instanceof UiAlbumInfo) {
                                    emitter.onSuccess((UiAlbumInfo) resultObject);
                                } else {
                                    emitter.onError(new Exception("getAlbumInfo failed"));
                                }
                            }
                        }
                    });
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Returns the cloned album with every media item removed whose author id differs from the
     * current user id. The album must be cached, because clone is called on the lookup result
     * directly.
     */
    public UiAlbumInfo getMyPhotoInAlbumFromCache(String albumId) {
        logDebug("getMyPhotoInAlbumFromCache:id = " + albumId);

        UiAlbumInfo uiAlbumInfo = (UiAlbumInfo) getAlbumByIdFromCache(albumId).clone();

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
     * Like getMyPhotoInAlbumFromCache, but filters the clone's feed list instead, keeping feeds
     * whose creatorUid, as a string, equals the current user id.
     */
    public UiAlbumInfo getMyFeedFromCache(String albumId) {
        logDebug("getMyPhotoInAlbumFromCache:id = " + albumId);

        UiAlbumInfo uiAlbumInfo = (UiAlbumInfo) getAlbumByIdFromCache(albumId).clone();

        if (uiAlbumInfo != null) {
            for (int i = uiAlbumInfo.getFeedList().size() - 1; i >= 0; i--) {
                if (!PassportService.getInstance().getUserId().equals(uiAlbumInfo.getFeedList().get(i).creatorUid + "")) {
                    uiAlbumInfo.getFeedList().remove(i);
                }
            }
        }

        return uiAlbumInfo;
    }

    /**
     * Replaces the cached album with the same id in place, keeping its list position, or appends a
     * new one.
     */
    public void putAlbumInfoInCache(UiAlbumInfo uiAlbumInfo) {
        String albumId = uiAlbumInfo.getId();
        boolean hasExist = false;
        for (int i = 0; i < infos.size(); i++) {
            if (infos.get(i).getId().equals(albumId)) {
                infos.set(i, uiAlbumInfo);
                hasExist = true;
                break;
            }
        }
        if (!hasExist) {
            infos.add(uiAlbumInfo);
        }
    }

    /**
     * Inserts or replaces one media item in a cached album, then re-sorts that album and
     * re-indexes all albums. An item replaces an existing one with the same valid fileId. Failing
     * that, it replaces an existing item whose upload status is SUCCESS and whose ovenId matches.
     * For example, an entry with no fileId, status SUCCESS and ovenId "x" is replaced by an
     * incoming item with fileId "7" and ovenId "x". Albums that are not cached are ignored.
     */
    public void putMediaInfoInCache(String albumId, UiMediaInfo mediaInfo) {

        logDebug("putMediaInfoInCache:uiMediaInfo = " + JsonUtil.toJsonStringForDebug(mediaInfo));

        String fileId = mediaInfo.getFileId();
        String ovenId = mediaInfo.getOvenId();

        UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
        if (uiAlbumInfo == null) {
            return;
        }

        if (uiAlbumInfo.getUiMediaInfos() == null) {
            uiAlbumInfo.setUiMediaInfos(new ArrayList<UiMediaInfo>());
        }

        boolean isExist = false;
        // When the incoming item has neither a valid fileId nor a valid ovenId, no match is tried
        // and it is always appended.
        if (StringUtil.isValid(fileId) || StringUtil.isValid(ovenId)) {
            for (int i = 0; i < uiAlbumInfo.getUiMediaInfos().size(); i++) {
                String fileIdTemp = uiAlbumInfo.getUiMediaInfos().get(i).getFileId();
                if (StringUtil.isValid(fileId) && StringUtil.isValid(fileIdTemp) && fileIdTemp.equals(fileId)) {
                    isExist = true;
                    uiAlbumInfo.getUiMediaInfos().set(i, mediaInfo);
                    break;
                } else {
                    // This branch also runs when both file ids are valid but differ, so an ovenId
                    // match can still replace an entry that has another fileId.
                    if (uiAlbumInfo.getUiMediaInfos().get(i).getUploadStatus() == UiMediaInfo.UploadStatus.SUCCESS) {
                        String ovenIdTemp = uiAlbumInfo.getUiMediaInfos().get(i).getOvenId();
                        if (StringUtil.isValid(ovenIdTemp) && ovenIdTemp.equals(ovenId)) {
                            isExist = true;
                            uiAlbumInfo.getUiMediaInfos().set(i, mediaInfo);
                            break;
                        }
                    }
                }
            }
        }

        if (!isExist) {
            uiAlbumInfo.getUiMediaInfos().add(mediaInfo);
        }

        DataUtil.sort(uiAlbumInfo);
        setIndex();
    }

    /**
     * The fragment argument is not read. Only CODE_FAIL gives false, so a null, empty or any other
     * code counts as membership.
     */
    private boolean checkIsMemmber(BaseFragment fragment, String code) {
        boolean isMemmber = true;

        if (StringUtil.isValid(code) && code.equals(CODE_FAIL)) {
            isMemmber = false;
        }

        return isMemmber;
    }

    /**
     * Fetches one album's details and merges them into the cache. The media list, last operator
     * and feed list come from the cached copy when there is one, so they survive a detail refresh.
     * The server time header is stored on the album. The business code is not compared with
     * CODE_SUCCESS here, only checked for CODE_FAIL when the caller is a FeedTabFragment.
     */
    public void getAlbumByIdFromServer(final BaseFragment fragment, final String albumId,
            final AlbumShareCallback callback) {
        QiyiLog.d(TAG, "getAlbumByIdFromServer albumId = " + albumId);
        long albumIdLong = 0;
        try {
            albumIdLong = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        LemonApi.getInstance().getAlbumById(albumIdLong, new Callback<AlbumInfoBean>() {
            @Override
            public void onResponse(Call<AlbumInfoBean> call, Response<AlbumInfoBean> response) {

                logDebug("getAlbumByIdFromServer response.code:" + response.code());
                logDebug("getAlbumByIdFromServer onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                // The header value is stored as given. When the response lacks the header it is
                // null.
                String serverTime = response.headers().get("X-Lemon-Time");

                AlbumInfoBean albumInfoBean = response.body();

                if (albumInfoBean.data == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                // For a FeedTabFragment caller that is no longer a member, the fragment's
                // removeByAdmin runs and the callback is never called.
                if (fragment instanceof FeedTabFragment && !checkIsMemmber(fragment, albumInfoBean.code)) {
                    ((FeedTabFragment) fragment).removeByAdmin();
                    return;
                }

                UiAlbumInfo uiAlbumInfo = DataUtil.parseUiAlbumInfo(albumInfoBean.data);
                uiAlbumInfo.setServerTime(serverTime);
                UiAlbumInfo cacheAlbumInfo = getAlbumByIdFromCache(albumId);
                if (cacheAlbumInfo != null) {
                    uiAlbumInfo.setUiMediaInfos(cacheAlbumInfo.getUiMediaInfos());
                    uiAlbumInfo.setLastOperator(cacheAlbumInfo.getLastOperator());
                    uiAlbumInfo.setFeedList(cacheAlbumInfo.getFeedList());
                }

                putAlbumInfoInCache(uiAlbumInfo);
                callback.onFinish(true, uiAlbumInfo);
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
     * Loads one page of an album's files into its cached media list. Page 0 empties the list
     * first, and later pages add through putMediaInfoInCache, which replaces duplicates. Each item
     * gets a feed id looked up in the album's cached feeds, so feeds loaded earlier yield non-zero
     * ids. The callback gets null for an empty page and the album otherwise.
     */
    public void getAlbumFilesFromServer(final BaseFragment fragment, final String albumId, final int page,
            final AlbumShareCallback callback) {
        QiyiLog.d(TAG, "getAlbumFilesFromServer albumId = " + albumId);
        long albumIdLong = 0;
        try {
            albumIdLong = Long.parseLong(albumId);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFinish(false, null);
                return;
            }
        }

        LemonApi.getInstance().getAlbumFiles(albumIdLong, page, new Callback<AlbumFilesBean>() {
            @Override
            public void onResponse(Call<AlbumFilesBean> call, Response<AlbumFilesBean> response) {
                QiyiLog.d(TAG, "getAlbumFilesFromServer onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));
                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                if (!checkIsMemmber(fragment, response.body().code)) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                final AlbumFilesBean albumFilesBean = response.body();

                if (albumFilesBean.data == null || albumFilesBean.data.content == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                if (threadPool == null) {
                    return;
                }
                // The parsing and cache writes for this page are posted through uiHandler, as is
                // the callback, so the cache lists are touched and the caller is notified on the
                // handler's thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        final UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
                        if (uiAlbumInfo == null) {
                            if (callback != null) {
                                callback.onFinish(false, null);
                            }
                            return;
                        }
                        // Only the first page resets the list. Any other page number keeps earlier
                        // pages and merges into them.
                        if (page == 0) {
                            if (uiAlbumInfo.getUiMediaInfos() == null) {
                                uiAlbumInfo.setUiMediaInfos(new ArrayList<UiMediaInfo>());
                            } else {
                                uiAlbumInfo.getUiMediaInfos().clear();
                            }
                        }

                        for (int i = 0; i < albumFilesBean.data.content.size(); i++) {
                            UiMediaInfo uiMediaInfo = DataUtil.parseUiMediaInfo(albumFilesBean.data.content.get(i));
                            uiMediaInfo.setAlbumId(albumId);
                            // getFeedIdFromCache returns 0 when no cached feed of the album
                            // contains this file.
                            uiMediaInfo.setFeedId(getFeedIdFromCache(albumId, uiMediaInfo.getFileId()));
                            putMediaInfoInCache(albumId, uiMediaInfo);
                        }
                        // Posting again defers the callback to a later turn of the handler, after
                        // this task's cache writes have finished.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    if (albumFilesBean.data.content.size() == 0) {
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
     * Removes a file from the caches. From the album's media list, only the first match from the
     * end is removed. From the album's feeds, home feeds and the current user's published feeds,
     * feeds left with no media are dropped as well. Single-fetch, favorites and other creators'
     * lists are not touched. Media file ids must be non-null for the comparisons.
     */
    public void removeFile(final String albumId, final String fileId) {
        logDebug("removeFile:albumId = " + albumId + ",fileId = " + fileId);

        if (StringUtil.isValid(albumId) && StringUtil.isValid(fileId)) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId);
            if (uiAlbumInfo != null) {
                for (int i = uiAlbumInfo.getUiMediaInfos().size() - 1; i >= 0; i--) {
                    if (uiAlbumInfo.getUiMediaInfos().get(i).getFileId().equals(fileId)) {
                        uiAlbumInfo.getUiMediaInfos().remove(i);
                        break;
                    }
                }

                if (uiAlbumInfo.getFeedList() != null) {
                    for (int i = uiAlbumInfo.getFeedList().size() - 1; i >= 0; i--) {
                        if (uiAlbumInfo.getFeedList().get(i) != null && uiAlbumInfo.getFeedList().get(i).mediaList != null) {
                            for (int j = uiAlbumInfo.getFeedList().get(i).mediaList.size() - 1; j >= 0; j--) {
                                if (uiAlbumInfo.getFeedList().get(i).mediaList.get(j).getFileId().equals(fileId)) {
                                    uiAlbumInfo.getFeedList().get(i).mediaList.remove(j);
                                    break;
                                }
                            }
                            // A feed whose last photo was just removed disappears. For example, a
                            // feed with one media item whose file is deleted goes from size 1 to 0
                            // and is removed.
                            if (uiAlbumInfo.getFeedList().get(i).mediaList.size() == 0) {
                                uiAlbumInfo.getFeedList().remove(i);
                            }
                        }
                    }
                }
                // Indices are rebuilt after removal so that positions stay 0..n-1.
                setIndex();
            }

            if (homeFeedList != null) {
                for (int i = homeFeedList.size() - 1; i >= 0; i--) {
                    if (homeFeedList.get(i).mediaList != null) {
                        for (int j = homeFeedList.get(i).mediaList.size() - 1; j >= 0; j--) {
                            if (homeFeedList.get(i).mediaList.get(j).getFileId().equals(fileId)) {
                                homeFeedList.get(i).mediaList.remove(j);
                            }
                        }
                        if (homeFeedList.get(i).mediaList.size() == 0) {
                            homeFeedList.remove(i);
                        }
                    }
                }
            }

            ArrayList<UiFeedInfo> feedInfo = getMyFeedListFromCache();
            if (feedInfo != null) {
                for (int i = feedInfo.size() - 1; i >= 0; i--) {
                    if (feedInfo.get(i).mediaList != null) {
                        for (int j = feedInfo.get(i).mediaList.size() - 1; j >= 0; j--) {
                            if (feedInfo.get(i).mediaList.get(j).getFileId().equals(fileId)) {
                                feedInfo.get(i).mediaList.remove(j);
                            }
                        }
                        if (feedInfo.get(i).mediaList.size() == 0) {
                            feedInfo.remove(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches one feed and stores it in the single-fetch list, replacing any entry with the same
     * feedId. The callback gets the parsed feed.
     */
    public void getFeedByIdFromServer(long feedId, final AlbumShareCallback callback) {
        logDebug("getFeedByIdFromServer:feedId = " + feedId);
        LemonApi.getInstance().getFeedById(feedId, new Callback<FeedBean>() {
            @Override
            public void onResponse(Call<FeedBean> call, Response<FeedBean> response) {

                logDebug("getFeedByIdFromServer onResponse:response.code()=" + response.code());
                logDebug("getFeedByIdFromServer onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                FeedBean feedBean = response.body();
                if (feedBean.code.equals(CODE_SUCCESS)) {
                    final UiFeedInfo uiFeedInfo = DataUtil.parseUiFeedInfo(feedBean.data);
                    putFeedInCache(uiFeedInfo);
                    if (callback != null) {
                        callback.onFinish(true, uiFeedInfo);
                    }
                    return;
                }

                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }

            @Override
            public void onFailure(Call<FeedBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * A creator or album value of -1 means no filter, so the page goes to the home list.
     */
    public void getHomeFeedListFromServer(long nextPage, final AlbumShareCallback callback) {
        getFeedListFromServer(false, -1, -1, nextPage, callback);
    }

    /**
     * A positive albumId routes the page into that album's cached feed list.
     */
    public void getAlbumFeedListFromServer(long albumId, long nextPage, final AlbumShareCallback callback) {
        getFeedListFromServer(false, -1, albumId, nextPage, callback);
    }

    /**
     * Routes the page into publishMap under creatorUid, whoever that creator is.
     */
    public void getMyFeedListFromServer(long creatorUid, long nextPage, final AlbumShareCallback callback) {
        getFeedListFromServer(true, creatorUid, -1, nextPage, callback);
    }

    /**
     * Loads one page of favorites. Each parsed feed gets totalFeeds from the page,
     * nextPageRequestIndex set to index + 1, and the deleted flag of its favorite entry. The
     * callback gets a Boolean that is true when data exists and totalPages differs from index. For
     * example, totalPages 3 with index 2 gives true, and with index 3 gives false.
     */
    public void getMyFavoritesList(final long index, final AlbumShareCallback callback) {
        logDebug("getFavoritesList:index = " + index);

        LemonApi.getInstance().getMyFavoritesList(index, new Callback<FavoriteListBean>() {
            @Override
            public void onResponse(Call<FavoriteListBean> call, Response<FavoriteListBean> response) {

                logDebug("getFavoritesList onResponse:response.code()=" + response.code());
                logDebug("getFavoritesList onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                FavoriteListBean favoriteListBean = response.body();
                if (!favoriteListBean.code.equals(CODE_SUCCESS)) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                ArrayList<UiFeedInfo> feedList = new ArrayList<>();

                if (favoriteListBean.data != null && favoriteListBean.data.content != null) {
                    for (int i = 0; i < favoriteListBean.data.content.size(); i++) {

                        UiFeedInfo uiFeedInfo = DataUtil.parseUiFeedInfo(favoriteListBean.data.content.get(i).feedV2VO);
                        uiFeedInfo.totalFeeds = favoriteListBean.data.totalElements;
                        uiFeedInfo.nextPageRequestIndex = index + 1;
                        uiFeedInfo.deleted = favoriteListBean.data.content.get(i).deleted;
                        feedList.add(uiFeedInfo);
                    }

                    // A first-page request, index zero or less, replaces the list. Any other index
                    // appends, so the same page requested twice is added twice.
                    if (index <= 0) {
                        favoritesList.clear();
                    }
                    favoritesList.addAll(feedList);
                }

                if (callback != null) {
                    callback.onFinish(true, favoriteListBean.data != null && favoriteListBean.data.totalPages != index);
                }
            }

            @Override
            public void onFailure(Call<FavoriteListBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Loads one feed page and routes it by argument. isPublish stores it under creatorUid in
     * publishMap. Otherwise a positive albumId stores it in that album's feed list. Otherwise it
     * goes to the home list. Each feed's nextPageRequestIndex is the server-supplied index rather
     * than a computed one. The callback gets the page's has_more flag, or false when data is null.
     */
    public void getFeedListFromServer(final boolean isPublish, final long creatorUid, final long albumId,
            final long index, final AlbumShareCallback callback) {
        logDebug("getFeedListFromServer:isMine = " + isPublish + ", creatorUid = " + creatorUid +
                ", albumId = " + albumId + ", index = " + index +
                ",uid = " + PassportService.getInstance().getUserId());

        LemonApi.getInstance().getFeedList(isPublish, creatorUid, albumId, index, new Callback<FeedListBean>() {
            @Override
            public void onResponse(Call<FeedListBean> call, Response<FeedListBean> response) {

                logDebug("getFeedListFromServer onResponse:response.code()=" + response.code());
                logDebug("getFeedListFromServer onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                FeedListBean feedListBean = response.body();
                if (!feedListBean.code.equals(CODE_SUCCESS)) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                ArrayList<UiFeedInfo> feedList = new ArrayList<>();

                if (feedListBean.data != null && feedListBean.data.content != null) {
                    for (int i = 0; i < feedListBean.data.content.size(); i++) {

                        UiFeedInfo uiFeedInfo = DataUtil.parseUiFeedInfo(feedListBean.data.content.get(i));
                        // Entries that parse to null are skipped rather than added.
                        if (uiFeedInfo != null) {
                            uiFeedInfo.totalFeeds = feedListBean.data.totalElements;
                            uiFeedInfo.nextPageRequestIndex = feedListBean.data.index;
                            feedList.add(uiFeedInfo);
                        }
                    }
                    if (isPublish) {
                        ArrayList<UiFeedInfo> myFeedList = getMyFeedListFromCache(creatorUid);
                        if (myFeedList == null) {
                            myFeedList = new ArrayList<>();
                            publishMap.put(creatorUid, myFeedList);
                        }
                        if (index <= 0) {
                            myFeedList.clear();
                        }
                        myFeedList.addAll(feedList);
                    } else if (albumId > 0) {
                        UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(albumId + "");
                        if (uiAlbumInfo == null) {
                            // An album not yet cached gets a placeholder carrying only its id, so
                            // that its feeds have somewhere to live. A later
                            // getAllAlbumsFromServer replaces infos and drops such placeholders
                            // unless the server lists the album.
                            UiAlbumInfo uiAlbumInfoTemp = new UiAlbumInfo();
                            uiAlbumInfoTemp.setId(albumId + "");
                            putAlbumInfoInCache(uiAlbumInfoTemp);
                            uiAlbumInfo = uiAlbumInfoTemp;
                        }
                        if (uiAlbumInfo.getFeedList() == null) {
                            uiAlbumInfo.setFeedList(new ArrayList<UiFeedInfo>());
                        }
                        if (index <= 0) {
                            uiAlbumInfo.getFeedList().clear();
                        }
                        uiAlbumInfo.getFeedList().addAll(feedList);
                    } else {
                        if (index <= 0) {
                            homeFeedList.clear();
                        }
                        homeFeedList.addAll(feedList);
                    }
                }

                if (callback != null) {
                    callback.onFinish(true, feedListBean.data != null && feedListBean.data.has_more);
                }
            }

            @Override
            public void onFailure(Call<FeedListBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Sets the like state of a feed in every cached list, including the album's own feed list,
     * which is found through the album id of any cached copy. setFeedLikeInList leaves an entry
     * already in the requested state unchanged. So when one UiFeedInfo object sits in several
     * lists, its count changes once: the first list flips it and later lists see it already set.
     */
    public void setFeedLikeInCache(long feedId, boolean isLike) {
        setFeedLikeInList(feedList, feedId, isLike);

        Set<Long> keys = publishMap.keySet();
        for (long key : keys) {
            ArrayList<UiFeedInfo> feedInfos = publishMap.get(key);
            setFeedLikeInList(feedInfos, feedId, isLike);
        }

        setFeedLikeInList(favoritesList, feedId, isLike);
        setFeedLikeInList(homeFeedList, feedId, isLike);

        // An empty album id skips the album step of getFeedFromCache, because the album is only
        // known after a copy of the feed has been found.
        UiFeedInfo uiFeedInfo = getFeedFromCache("", feedId);
        if (uiFeedInfo != null) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(uiFeedInfo.albumId + "");
            if (uiAlbumInfo != null) {
                setFeedLikeInList(uiAlbumInfo.getFeedList(), feedId, isLike);
            }
        }
    }

    /**
     * Same walk as setFeedLikeInCache, applied to the favorite flag and favoritesCount.
     */
    public void setFeedFavoriteInCache(long feedId, boolean isFavorite) {
        setFeedFavoriteInList(feedList, feedId, isFavorite);

        Set<Long> keys = publishMap.keySet();
        for (long key : keys) {
            ArrayList<UiFeedInfo> feedInfos = publishMap.get(key);
            setFeedFavoriteInList(feedInfos, feedId, isFavorite);
        }

        setFeedFavoriteInList(favoritesList, feedId, isFavorite);
        setFeedFavoriteInList(homeFeedList, feedId, isFavorite);

        UiFeedInfo uiFeedInfo = getFeedFromCache("", feedId);
        if (uiFeedInfo != null) {
            UiAlbumInfo uiAlbumInfo = getAlbumByIdFromCache(uiFeedInfo.albumId + "");
            if (uiAlbumInfo != null) {
                setFeedFavoriteInList(uiAlbumInfo.getFeedList(), feedId, isFavorite);
            }
        }
    }

    /**
     * Flips liked and moves likedCount by one for the first entry with feedId that is not already
     * in the requested state. For example, liked false with likedCount 4 and isLike true gives
     * liked true and 5, and a second call changes nothing. Null or empty lists and feedIds of zero
     * or below are ignored.
     */
    private void setFeedLikeInList(List<UiFeedInfo> list, long feedId, boolean isLike) {
        if (list == null || list.size() == 0 || feedId <= 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).feedId == feedId) {
                // Returning here stops the scan at the first entry already in the requested state,
                // so later duplicates in the same list are not visited.
                if (list.get(i).liked == isLike) {
                    return;
                } else {
                    list.get(i).liked = isLike;
                    if (isLike) {
                        list.get(i).likedCount++;
                    } else {
                        list.get(i).likedCount--;
                    }
                }
            }
        }
    }

    /**
     * Same rule as setFeedLikeInList, for favorite and favoritesCount.
     */
    private void setFeedFavoriteInList(List<UiFeedInfo> list, long feedId, boolean isFavorite) {
        if (list == null || list.size() == 0 || feedId <= 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).feedId == feedId) {
                if (list.get(i).favorite == isFavorite) {
                    return;
                } else {
                    list.get(i).favorite = isFavorite;
                    if (isFavorite) {
                        list.get(i).favoritesCount++;
                    } else {
                        list.get(i).favoritesCount--;
                    }
                }
            }
        }
    }

    /**
     * Updates the cache before the request is sent. The cached like state and count keep that
     * change whatever the server answers, and the callback's result only reports the request. On
     * success the callback gets the body's data.
     */
    public void setFeedlike(final long feedId, final boolean like, final AlbumShareCallback callback) {
        logDebug("setFeedlike:feedId = " + feedId + ", like = " + like);

        setFeedLikeInCache(feedId, like);

        LemonApi.getInstance().setLikeStatus(feedId, like, new Callback<BoolDataBean>() {
            @Override
            public void onResponse(Call<BoolDataBean> call, Response<BoolDataBean> response) {

                logDebug("setFeedlike onResponse:response.code()=" + response.code());
                logDebug("setFeedlike onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                BoolDataBean boolDataBean = response.body();
                if (!boolDataBean.code.equals(CODE_SUCCESS)) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFinish(true, boolDataBean.data);
                }
            }

            @Override
            public void onFailure(Call<BoolDataBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }


    /**
     * Updates the cached favorite state first, then sends an add or a remove request depending on
     * isFavorite. The cache change stays even if the request fails.
     */
    public void setFavorite(final long feedId, final boolean isFavorite, final AlbumShareCallback callback) {
        logDebug("setFavorite:feedId = " + feedId + ", isFavorite = " + isFavorite);

        setFeedFavoriteInCache(feedId, isFavorite);

        if (isFavorite) {
            addFavorites(feedId, callback);
        } else {
            removeFavorites(feedId, callback);
        }
    }

    /**
     * Sends the add-favorite request only. A body with no data, or with data marked deleted, also
     * counts as failure, and the callback never receives an object.
     */
    public void addFavorites(final long feedId, final AlbumShareCallback callback) {
        logDebug("addFavorites:feedId = " + feedId);

        LemonApi.getInstance().addFavorites(feedId, new Callback<AddFavoritesBean>() {
            @Override
            public void onResponse(Call<AddFavoritesBean> call, Response<AddFavoritesBean> response) {

                logDebug("addFavorites onResponse:response.code()=" + response.code());
                logDebug("addFavorites onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                AddFavoritesBean addFavoritesBean = response.body();
                if (!addFavoritesBean.code.equals(CODE_SUCCESS)
                        || addFavoritesBean.data == null
                        || addFavoritesBean.data.deleted) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFinish(true, null);
                }
            }

            @Override
            public void onFailure(Call<AddFavoritesBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * On a true response, every entry with this feedId is removed from favoritesList. Other lists
     * keep the feed with its updated flag.
     */
    public void removeFavorites(final long feedId, final AlbumShareCallback callback) {
        logDebug("addFavorites:feedId = " + feedId);

        LemonApi.getInstance().removeFavorites(feedId, new Callback<BoolDataBean>() {
            @Override
            public void onResponse(Call<BoolDataBean> call, Response<BoolDataBean> response) {

                logDebug("removeFavorites onResponse:response.code()=" + response.code());
                logDebug("removeFavorites onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                BoolDataBean deleteFavoritesBean = response.body();
                if (!deleteFavoritesBean.code.equals(CODE_SUCCESS) || !deleteFavoritesBean.data) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }
                if (favoritesList != null) {
                    for (int i = favoritesList.size() - 1; i >= 0; i--) {
                        if (favoritesList.get(i).feedId == feedId) {
                            favoritesList.remove(i);
                        }
                    }
                }
                if (callback != null) {
                    callback.onFinish(true, null);
                }
            }

            @Override
            public void onFailure(Call<BoolDataBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Joins a public album. Nothing is cached, and the callback gets the body's data flag on
     * CODE_SUCCESS.
     */
    public void joinPublicAlbum(final long albumId, final AlbumShareCallback callback) {
        logDebug("joinPublicAlbum:albumId = " + albumId);

        LemonApi.getInstance().joinPublicAlbum(albumId, new Callback<BoolDataBean>() {

            @Override
            public void onResponse(Call<BoolDataBean> call, Response<BoolDataBean> response) {

                logDebug("joinPublicAlbum onResponse:response.code()=" + response.code());

                logDebug("joinPublicAlbum onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                BoolDataBean boolDataBean = response.body();
                if (!boolDataBean.code.equals(CODE_SUCCESS)) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onFinish(true, boolDataBean.data);
                }
            }

            @Override
            public void onFailure(Call<BoolDataBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    public List<UiPlateGroupInfo> getAllPlatesFromCache() {
        return allPlates;
    }

    public List<UiPlateInfo> getMyPlatesFromCache() {
        return myPlates;
    }

    /**
     * Replaces the cached plate groups only after a successful response, so a failure keeps the
     * previous groups. Groups with a null or empty album list are skipped. The callback receives
     * no object.
     */
    public void getPlates(final AlbumShareCallback callback) {
        LemonApi.getInstance().getPlates(new Callback<PlateListBean>() {
            @Override
            public void onResponse(Call<PlateListBean> call, Response<PlateListBean> response) {

                logDebug("getPlates onResponse:response.code()=" + response.code());

                logDebug("getPlates onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                PlateListBean plateListBean = response.body();
                if (!plateListBean.code.equals(CODE_SUCCESS)) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                allPlates.clear();
                for (int i = 0; i < plateListBean.data.size(); i++) {
                    if ((plateListBean.data.get(i).albums != null && plateListBean.data.get(i).albums.size() > 0)) {
                        allPlates.add(DataUtil.parseUiPlateGroupInfo(plateListBean.data.get(i)));
                    }
                }
                if (callback != null) {
                    callback.onFinish(true, null);
                }
            }

            @Override
            public void onFailure(Call<PlateListBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Replaces the user's cached plates with the response list in server order, only after a
     * successful response. The callback receives no object.
     */
    public void getMyPlatesFromServer(final AlbumShareCallback callback) {
        LemonApi.getInstance().getMyPlates(new Callback<MyPlateListBean>() {
            @Override
            public void onResponse(Call<MyPlateListBean> call, Response<MyPlateListBean> response) {

                logDebug("getMyPlates onResponse:response.code()=" + response.code());

                logDebug("getMyPlates onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                MyPlateListBean myPlateListBean = response.body();
                if (!myPlateListBean.code.equals(CODE_SUCCESS)) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                myPlates.clear();
                for (int i = 0; i < myPlateListBean.data.size(); i++) {
                    myPlates.add(DataUtil.parseUiPlateInfo(myPlateListBean.data.get(i)));
                }
                if (callback != null) {
                    callback.onFinish(true, null);
                }
            }

            @Override
            public void onFailure(Call<MyPlateListBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * Removes a feed from the home list, the current user's published list, the single-fetch list
     * and the album's feed list. It also removes the feed's media from the album's media list and
     * lowers the album count by the feed's media count. For example, a feed of 3 photos in an
     * album counted 10 leaves 7. Favorites and other creators' lists are untouched. The feed must
     * be found in the cache, because its mediaList is read without a null check.
     */
    public void removeFeedFromCache(final String albumId, final long feedId) {
        UiAlbumInfo albumInfo = getAlbumByIdFromCache(albumId);
        // The feed is looked up before any removal, because once it leaves the lists
        // getFeedFromCache can no longer find its media.
        UiFeedInfo uiFeedInfo = getFeedFromCache(albumId, feedId);

        for (int i = homeFeedList.size() - 1; i >= 0; i--) {
            if (homeFeedList.get(i).feedId == feedId) {
                homeFeedList.remove(i);
            }
        }

        ArrayList<UiFeedInfo> mysFeedList = publishMap.get(Long.valueOf(PassportService.getInstance().getUserIdAsLong()));
        if (mysFeedList != null) {
            for (int i = mysFeedList.size() - 1; i >= 0; i--) {
                if (mysFeedList.get(i).feedId == feedId) {
                    mysFeedList.remove(i);
                }
            }
        }

        for (int i = feedList.size() - 1; i >= 0; i--) {
            if (feedList.get(i).feedId == feedId) {
                feedList.remove(i);
            }
        }
        if (albumInfo != null && albumInfo.getFeedList() != null) {
            for (int i = albumInfo.getFeedList().size() - 1; i >= 0; i--) {
                if (albumInfo.getFeedList().get(i).feedId == feedId) {
                    albumInfo.getFeedList().remove(i);
                }
            }
        }
        if (uiFeedInfo.mediaList != null && albumInfo != null) {
            if (albumInfo.getUiMediaInfos() != null) {
                for (int i = 0; i < uiFeedInfo.mediaList.size(); i++) {
                    for (int j = albumInfo.getUiMediaInfos().size() - 1; j >= 0; j--) {
                        if (uiFeedInfo.mediaList.get(i).getFileId().equals(albumInfo.getUiMediaInfos().get(j).getFileId())) {
                            albumInfo.getUiMediaInfos().remove(j);
                        }
                    }
                }
            }
            albumInfo.setCount(albumInfo.getCount() - uiFeedInfo.mediaList.size());
        }
    }

    /**
     * Deletes a feed on the server by the cached feed's postId, not by feedId. It fails at once,
     * without a request, when no cached copy exists. On a true response the feed and its media are
     * removed from the caches before the callback runs.
     */
    public void deleteFeed(final String albumId, final long feedId, final AlbumShareCallback callback) {
        logDebug("deleteFeed:feedId = " + feedId);
        UiFeedInfo uiFeedInfo = getFeedFromCache(albumId, feedId);

        if (uiFeedInfo == null) {
            if (callback != null) {
                callback.onFinish(false, null);
            }
            logDebug("deleteFeed:feedId = " + feedId + ",uiFeedInfo = null");
            return;
        }

        LemonApi.getInstance().deleteAlbumFeed(uiFeedInfo.postId, new Callback<BoolDataBean>() {
            @Override
            public void onResponse(Call<BoolDataBean> call, Response<BoolDataBean> response) {

                logDebug("deleteFeed onResponse:response.code()=" + response.code());
                logDebug("deleteFeed onResponse:" + JsonUtil.toJsonStringForDebug(response.body()));

                if (response.code() != SUCCESS || response.body() == null) {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                BoolDataBean boolDataBean = response.body();

                if (!boolDataBean.code.equals(CODE_SUCCESS) || !boolDataBean.data)  {
                    if (callback != null) {
                        callback.onFinish(false, null);
                    }
                    return;
                }

                removeFeedFromCache(albumId, feedId);

                if (callback != null) {
                    callback.onFinish(true, null);
                }
            }

            @Override
            public void onFailure(Call<BoolDataBean> call, Throwable t) {
                if (callback != null) {
                    callback.onFinish(false, null);
                }
            }
        });
    }

    /**
     * The body is empty, so every message is discarded. The string building at each call site
     * still runs, including the JSON conversion of response bodies.
     */
    private void logDebug(String msg) {
    }
}
