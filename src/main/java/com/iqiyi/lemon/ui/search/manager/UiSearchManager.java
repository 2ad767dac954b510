/*
 * Runs search-screen queries against MediaScannerService on a single worker thread and delivers
 * the answers through uiHandler. The singleton set up in init holds the executor, so queued
 * queries start in submission order, and it also holds resultMap, which search fills and
 * getSearchResult reads. getSearchCategories and getSearchingTips pass their results straight to
 * the caller. search runs a media and an album search, and both listeners feed onFinish, which
 * merges the two and caches the media list. release shuts the executor down and drops pending
 * posts, so init must run again before further queries.
 */
package com.iqiyi.lemon.ui.search.manager;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.mediascanner.SearchService;
import com.iqiyi.lemon.service.mediascanner.db.realm.AlbumInfo;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.ui.search.bean.UiSearchCategory;
import com.iqiyi.lemon.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public class UiSearchManager {

    /**
     * Lists reaching this callback are copies made in onFinish; they are never null, though they
     * may be empty.
     */
    public interface ISearchCallback {
        void onFinish(boolean success, List<UiAlbumInfo> albums, List<UiMediaInfo> medias);
    }

    /**
     * On failure the list is null; on success it holds only the categories that converted.
     */
    public interface ISearchCategoryCallback {
        void onFinish(boolean success, List<UiSearchCategory> uiSearchCateories);
    }

    /**
     * success true comes with the item list for the keyword; false comes with null.
     */
    public interface ISearchingTipsCallback {
        void onFinish(boolean success, List<String> categoryItems);
    }

    private UiHandler uiHandler;
    private ThreadPoolExecutor threadPool;

    /**
     * The end and success flags of one search. Each search has its own, so a search started
     * before the previous one has reported back leaves that one's flags alone.
     */
    private static class SearchFlags {
        boolean isMediaSeachEnd = false;//是否获取图片
        boolean isAlbumSeachEnd = false;//是否获取专辑
        boolean isMediaSeachSuccess = false;//图片获取结果
        boolean isAlbumSeachSuccess = false;//专辑获取结果
    }

    HashMap<String, UiAlbumInfo> resultMap; // search results, by keyword or result album id

    /**
     * INSTANCE is created, running init, when this holder is first loaded, which happens on the
     * first getInstance call.
     */
    private static class SearchManagerHolder {
        private static final UiSearchManager INSTANCE = new UiSearchManager();
    }

    private UiSearchManager() {
        init();
    }

    //线程安全的单例模式
    public static UiSearchManager getInstance() {
        return SearchManagerHolder.INSTANCE;
    }

    /**
     * Reuses the map object but empties it, and always replaces the executor and handler, so a
     * call after release makes the manager usable again; a shut-down executor rejects new tasks.
     */
    public void init() {
        if (resultMap != null) {
            resultMap.clear();
        } else {
            resultMap = new HashMap<>();
        }
        threadPool = new ScheduledThreadPoolExecutor(1);

        //main looper
        uiHandler = new UiHandler();
    }

    /**
     * Passing null to removeCallbacksAndMessages drops every pending post, so results not yet
     * delivered never reach their callbacks.
     */
    public void release() {
        if (resultMap != null)
            resultMap.clear();
        if (threadPool != null)
            threadPool.shutdownNow();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * synchronized covers only handing the task to the executor; the lookup itself runs later on
     * the worker thread.
     */
    public synchronized void getSearchCategories(final UiSearchManager.ISearchCategoryCallback callback) {
        logDebug("getSearchCategories()");
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                MediaScannerService.getInstance().getSearchCategories(new MediaScannerService.IOnCategoryOpListener() {
                    @Override
                    public void onOpSuccess(List<SearchService.SearchCategory> categories) {
                        logDebug("getSearchCategories:success! categories = " + JsonUtil.toJsonStringForDebug(categories));
                        // With no callback, the result is only logged and nothing is converted.
                        if (callback == null)
                            return;
                        final List<UiSearchCategory> uiSearchCateories = new ArrayList<>();
                        if (categories != null) {
                            for (int i = 0; i < categories.size(); i++) {
                                // Categories the parser returns null for are skipped, so three
                                // categories with one unparseable give a list of two.
                                UiSearchCategory uiSearchCategory = DataUtil.parseUiSearchCateory(categories.get(i));
                                if (uiSearchCategory != null)
                                    uiSearchCateories.add(uiSearchCategory);
                            }
                        }
                        // The converted list is posted, so the callback runs through uiHandler
                        // rather than wherever the service called back.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFinish(true, uiSearchCateories);
                            }
                        });
                    }

                    // This request answers through onOpSuccess or onOpFail; item lists are not
                    // used here.
                    @Override
                    public void onItemOpSuccess(List<String> categoryItems) {

                    }

                    @Override
                    public void onOpFail(String msg) {
                        logDebug("getSearchCategories:fail! msg = " + msg);
                        if (callback != null)
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinish(false, null);
                                }
                            });
                    }
                });
            }
        });
    }

    public synchronized void getSearchingTips(final String keyword, final ISearchingTipsCallback callback) {
        logDebug("getSearchingTips:keyword = " + keyword);
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Here only onItemOpSuccess and onOpFail answer the caller, and the item list is
                // posted as the service gave it, without conversion.
                MediaScannerService.getInstance().getSearchCategoryItemsByMatchKey(keyword, new MediaScannerService.IOnCategoryOpListener() {
                    @Override
                    public void onOpSuccess(List<SearchService.SearchCategory> categories) {

                    }

                    @Override
                    public void onItemOpSuccess(final List<String> categoryItems) {
                        logDebug("getSearchCategoryItemsByMatchKey:success! categoryItems = " + JsonUtil.toJsonStringForDebug(categoryItems));
                        if (callback != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinish(true, categoryItems);
                                }
                            });
                        }
                    }

                    @Override
                    public void onOpFail(String msg) {
                        logDebug("getSearchCategoryItemsByMatchKey:fail! msg = " + msg);
                        if (callback != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFinish(false, null);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs a media search and an album search, and each calls onFinish, so the callback fires
     * twice. Each search has its own end and success flags.
     */
    public synchronized void search(final String keyword, final ISearchCallback callback) {
        logDebug("search:keyword = " + keyword);
        // These lists and flags are made per call and captured by the listeners, so overlapping
        // searches fill separate lists.
        final List<UiMediaInfo> uiMediaInfos = new ArrayList<>();
        final List<UiAlbumInfo> uiAlbumInfos = new ArrayList<>();
        final SearchFlags flags = new SearchFlags();

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                MediaScannerService.getInstance().search(keyword, new MediaScannerService.IOnMediaFileOpListener() {
                    @Override
                    public void onOpSuccess(List<MediaFile> files) {
                        if (files != null && files.size() > 0) {
                            // Media hits are grouped under search_result_ plus the keyword, so cat
                            // gives search_result_cat, and that id keys the entry put in resultMap
                            // below.
                            String mediaId = "search_result_" + keyword;

                            for (int i = 0; i < files.size(); i++) {
                                UiMediaInfo uiMediaInfo = DataUtil.parseUiMediaInfo(files.get(i));
                                uiMediaInfo.setAlbumId(mediaId);
                                uiMediaInfos.add(uiMediaInfo);

                                logDebug("search:i = " + i + ",mediaFile =" + JsonUtil.toJsonStringForDebug(files.get(i)));
                            }

                            // Indexes are set after sorting, so for n hits the item at position i
                            // gets index i, from 0 to n - 1.
                            DataUtil.sort(uiMediaInfos);
                            for (int i = 0; i < uiMediaInfos.size(); i++) {
                                uiMediaInfos.get(i).setIndex(i);
                            }

                            UiAlbumInfo uiAlbumInfo = new UiAlbumInfo();
                            uiAlbumInfo.setUiMediaInfos(uiMediaInfos);
                            uiAlbumInfo.setAlbumInfoId(mediaId);

                            if (resultMap != null) {
                                resultMap.put(mediaId, uiAlbumInfo);
                            }
                        } else {
                            logDebug("search:files= null");
                        }

                        // A null or empty result still counts as success; only onOpFail marks
                        // failure.
                        flags.isMediaSeachSuccess = true;
                        flags.isMediaSeachEnd = true;
                        onFinish(keyword, flags, callback, uiAlbumInfos, uiMediaInfos);
                    }

                    @Override
                    public void onOpFail(String msg) {
                        logDebug("search: MediaFile onOpFail msg = " + msg);
                        flags.isMediaSeachSuccess = false;
                        flags.isMediaSeachEnd = true;
                        onFinish(keyword, flags, callback, uiAlbumInfos, uiMediaInfos);
                    }
                }, new MediaScannerService.IOnAlbumOpListener() {
                    @Override
                    public void onOpSuccess(List<AlbumInfo> albums) {
                        if (albums != null && albums.size() > 0) {
                            for (int i = 0; i < albums.size(); i++) {
                                UiAlbumInfo uiAlbumInfo = DataUtil.parseUiAlbumInfo(albums.get(i));
                                if (uiAlbumInfo != null) {
                                    DataUtil.sort(uiAlbumInfo);
                                    // Adds take the same lock that onFinish holds while copying
                                    // this list.
                                    synchronized (uiAlbumInfos) {
                                        uiAlbumInfos.add(uiAlbumInfo);
                                    }
                                }

                                logDebug("search:i = " + i + ",album =" + JsonUtil.toJsonStringForDebug(albums.get(i)));
                            }
                        } else {
                            logDebug("search:albums = null");
                        }

                        // The flags are set before onFinish so that it can tell whether both
                        // searches have now ended.
                        flags.isAlbumSeachEnd = true;
                        flags.isAlbumSeachSuccess = true;
                        onFinish(keyword, flags, callback, uiAlbumInfos, uiMediaInfos);
                    }

                    @Override
                    public void onOpFail(String msg) {
                        logDebug("search: AlbumInfo onOpFail msg = " + msg);
                        flags.isAlbumSeachEnd = true;
                        flags.isAlbumSeachSuccess = false;
                        onFinish(keyword, flags, callback, uiAlbumInfos, uiMediaInfos);
                    }
                });
            }
        });
    }

    /**
     * Called once per sub-search as it ends. While the other search is still pending, status stays
     * true and the partial lists are posted. Once both have ended, status is true if either
     * succeeded, and the whole media list is cached under the keyword itself, with its size as
     * count. For example, media failing and albums succeeding posts true twice; if both fail, the
     * first post still carries true and only the second carries false.
     */
    private void onFinish(final String keyword, final SearchFlags flags, final ISearchCallback callback,
                          final List<UiAlbumInfo> uiAlbumInfos, final List<UiMediaInfo> uiMediaInfos) {
        // With no callback, nothing is merged or cached, including the keyword entry.
        if (callback == null)
            return;

        boolean status = true;
        if (flags.isAlbumSeachEnd && flags.isMediaSeachEnd) {
            status = (flags.isAlbumSeachSuccess || flags.isMediaSeachSuccess);
            if (status) {
                UiAlbumInfo searchAlbumInfo = new UiAlbumInfo();
                searchAlbumInfo.setId(keyword);
                searchAlbumInfo.setCount(uiMediaInfos.size());
                searchAlbumInfo.setUiMediaInfos(uiMediaInfos);

                resultMap.put(keyword, searchAlbumInfo);
            }
        }

        // The UI receives copies of the lists the workers fill.
        final List<UiAlbumInfo> albumsCopy;
        synchronized (uiAlbumInfos) {
            albumsCopy = new ArrayList<>(uiAlbumInfos);
        }
        final List<UiMediaInfo> mediasCopy = new ArrayList<>(uiMediaInfos);
        final UiSearchManager.ISearchCallback searchCallback = callback;
        final boolean finalStatus = status;
        // Posting runs the callback on the handler's thread, not the worker's.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                searchCallback.onFinish(finalStatus, albumsCopy, mediasCopy);
            }
        });
    }

    /**
     * Keys are either a keyword, cached once both searches end with at least one success, or
     * search_result_ plus a keyword, cached by a media search with hits; any other key gives null.
     */
    public UiAlbumInfo getSearchResult(String key) {
        if (resultMap.containsKey(key))
            return resultMap.get(key);
        return null;
    }

    /**
     * Debug lines go out under the UiSearchManager tag.
     */
    private void logDebug(String msg) {
        QiyiLog.d(tag(), msg);
    }

    private String tag() {
        return "UiSearchManager";
    }

}
