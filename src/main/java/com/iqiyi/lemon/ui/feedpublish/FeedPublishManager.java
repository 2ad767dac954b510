/*
 * Coordinates feed publishing through one shared instance. Callers fill a draft, currentFeedItem,
 * through the setters, and can save it to FeedCache as JSON or restore it for the draft's album.
 * publish() stamps the draft with a uuid and time, hands it to AlbumUploadService and starts a
 * fresh draft. Published items stay in publishingItems, where the upload callback sets their
 * failure flag. Per-album listeners hear of each new publish, success or failure, and an album's
 * failed items can be counted, retried or deleted.
 */
package com.iqiyi.lemon.ui.feedpublish;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.UiToast;
import com.iqiyi.lemon.service.data.AlbumUploadService;
import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.ui.cert.manager.InfoAuthManager;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;
import com.iqiyi.lemon.utils.FileUtil;
import com.iqiyi.lemon.utils.JsonUtil;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class FeedPublishManager {
    private static final String TAG = "FeedPublishManager";
    private final static FeedPublishManager INSTANCE = new FeedPublishManager();
    /**
     * Every published item goes here and stays after a successful upload; only removeFeed and
     * deleteFailedFeedItems take items out.
     */
    private List<FeedItem> publishingItems = new ArrayList<>();
    /**
     * The draft being edited; it is replaced by a new empty item after each publish() and by the
     * restored item after restoreFeed.
     */
    private FeedItem currentFeedItem = new FeedItem();

    /**
     * Holds at most one listener per album id. A later set for the same id replaces the earlier
     * one, and a null value means that album gets no callbacks.
     */
    private final LongSparseArray<OnPublishStatusChangedListener> onPublishStatusChangedListeners = new LongSparseArray<>();

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private FeedPublishManager() {
    }

    public static FeedPublishManager getInstance() {
        return INSTANCE;
    }

    public void setSelectedMediaFiles(@Nullable List<MediaFile> selectedMediaFiles) {
        // Copies into the draft's own list, so later changes to the caller's list do not reach the
        // draft; null just clears it.
        currentFeedItem.selectedMediaFiles.clear();
        if (selectedMediaFiles != null) {
            currentFeedItem.selectedMediaFiles.addAll(selectedMediaFiles);
        }
    }

    public List<MediaFile> getSelectedMediaFiles() {
        return currentFeedItem.selectedMediaFiles;
    }


    public void setSelectedAlbumId(long selectedAlbumId) {
        currentFeedItem.selectedAlbumId = selectedAlbumId;
    }

    public long getSelectedAlbumId() {
        return currentFeedItem.selectedAlbumId;
    }

    public void setDescription(String description) {
        currentFeedItem.description = description;
    }

    public String getDescription() {
        return currentFeedItem.description;
    }

    public void setTitle(String title) {
        currentFeedItem.title = title;
    }

    public String getTitle() {
        return currentFeedItem.title;
    }

    public Completable saveCurrentFeed() {
        // The draft is copied when this method is called, not at subscription, so later edits are
        // not saved. Nothing is written until the Completable is subscribed; the write then runs
        // on an io thread and overwrites any draft stored for the same album id.
        return Single.just(new FeedItem(currentFeedItem)).
                doOnSuccess(new Consumer<FeedItem>() {
                    @Override
                    public void accept(FeedItem feedItem) throws Exception {
                        String json = JsonUtil.toJsonString(feedItem);
                        FeedCache.getInstance().put(feedItem.selectedAlbumId, json);
                    }
                }).ignoreElement().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable restoreFeed() {
        // The album id is read at call time; for a draft with no album selected, the lookup uses
        // album id 0.
        return Single.just(currentFeedItem.selectedAlbumId).
                map(new Function<Long, FeedItem>() {
                    @Override
                    public FeedItem apply(Long aLong) throws Exception {
                        String json = FeedCache.getInstance().get(aLong);
                        FeedItem feedItem = JsonUtil.fromJson(json, FeedItem.class);
                        // Media whose files no longer exist are dropped, so a saved draft of three
                        // files with one since deleted restores with two.
                        for (Iterator<MediaFile> it = feedItem.selectedMediaFiles.iterator();
                             it.hasNext(); ) {
                            MediaFile mediaFile = it.next();
                            if (!FileUtil.judgeFileExists(mediaFile.getFilePath())) {
                                it.remove();
                            }
                        }
                        return feedItem;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<FeedItem>() {
                    @Override
                    public void accept(FeedItem feedItem) throws Exception {
                        currentFeedItem = feedItem;
                    }
                }).ignoreElement();
    }

    public List<UiFeedInfo> getPublishingFeeds() {
        List<UiFeedInfo> result = new ArrayList<>();
        for (FeedItem feedItem : publishingItems) {
            UiFeedInfo uiFeedInfo = convert(feedItem);
            result.add(uiFeedInfo);
        }

        return result;
    }

    public void removeFeed(String uuid) {
        // Removes every item with the given uuid; TextUtils.equals also matches when both uuids
        // are null.
        for (Iterator<FeedItem> it = publishingItems.iterator(); it.hasNext();) {
            FeedItem feedItem = it.next();
            if (TextUtils.equals(uuid, feedItem.uuid)) {
                it.remove();
            }
        }

    }

    public void setOnPublishStatusChangedListener(long albumId,
                                                  @Nullable OnPublishStatusChangedListener l) {
        onPublishStatusChangedListeners.append(albumId, l);
    }

    /**
     * Re-sending an item does not add it again. FeedItem does not override equals, so the indexOf
     * check in publish finds the same object and leaves the list unchanged during this loop.
     */
    public void retryFailedFeedItems(long albumId) {
        for (FeedItem feedItem : publishingItems) {
            if (feedItem.selectedAlbumId == albumId && feedItem.publishFailed) {
                publish(feedItem);
            }
        }
    }

    public void deleteFailedFeedItems(long albumId) {
        for (Iterator<FeedItem> it = publishingItems.iterator(); it.hasNext();) {
            FeedItem feedItem = it.next();
            if (feedItem.selectedAlbumId == albumId && feedItem.publishFailed) {
                it.remove();
            }
        }
    }

    /**
     * Counts only items whose upload reported failure; an item being retried is not counted,
     * because publish clears its flag first.
     */
    public int getFailedFeedItemsCount(long albumId) {
        int result = 0;

        for (FeedItem feedItem : publishingItems) {
            if (feedItem.selectedAlbumId == albumId && feedItem.publishFailed) {
                result++;
            }
        }

        return  result;
    }

    private UiFeedInfo convert(FeedItem feedItem) {
        UiFeedInfo uiFeedInfo = new UiFeedInfo();
        uiFeedInfo.albumId = feedItem.selectedAlbumId;
        uiFeedInfo.title = feedItem.title;
        uiFeedInfo.description = feedItem.description;
        // Creator fields come from the user logged in now, not from data saved with the item.
        uiFeedInfo.creatorUid = PassportService.getInstance().getUserIdAsLong();
        uiFeedInfo.creatorIcon = PassportService.getInstance().getUserIcon();
        uiFeedInfo.creatorNickName = PassportService.getInstance().getUserName();
        uiFeedInfo.creatorOrganization = InfoAuthManager.getInstance().getOrganization();
        uiFeedInfo.creatorPosition = InfoAuthManager.getInstance().getTitle();
        uiFeedInfo.createTime = dateFormat.format(new Date(feedItem.publishTime));
        uiFeedInfo.uuid = feedItem.uuid;
        uiFeedInfo.mediaList = new ArrayList<>();
        // Only FAIL or NONE is produced, so in-flight and finished items both show NONE.
        uiFeedInfo.uploadStatus = feedItem.publishFailed ? UiFeedInfo.UploadStatus.FAIL :
                UiFeedInfo.UploadStatus.NONE;

        for (MediaFile mediaFile : feedItem.selectedMediaFiles) {
            uiFeedInfo.mediaList.add(DataUtil.parseUiMediaInfo(mediaFile));
        }

        return uiFeedInfo;
    }

    public void publish() {
        String uuid = UUID.randomUUID().toString();
        // The listener is looked up before the draft is replaced, because the new FeedItem has
        // album id 0 and would find the wrong listener.
        OnPublishStatusChangedListener listener =
                onPublishStatusChangedListeners.get(currentFeedItem.selectedAlbumId);

        currentFeedItem.publishTime = System.currentTimeMillis();
        currentFeedItem.uuid = uuid;
        publish(currentFeedItem);
        currentFeedItem = new FeedItem();

        // The toast is shown as soon as the upload is handed off, before onFinish reports the
        // outcome.
        Activity activity = LemonApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            UiToast.makeText(activity, "发布成功").show();
        }

        if (listener != null) {
            listener.onNewPublish(uuid);
        }
    }

    /**
     * Shared by publish() and retryFailedFeedItems. It converts the media, makes sure the item is
     * tracked, clears its failure flag and then starts the upload.
     */
    private void publish(@NonNull final FeedItem feedItem) {
        List<AlbumUploadService.AlbumItem> albumItems = new ArrayList<>();
        for (MediaFile mediaFile : feedItem.selectedMediaFiles) {
            albumItems.add(convert(mediaFile));
        }

        if (publishingItems.indexOf(feedItem) < 0) {
            publishingItems.add(feedItem);
        }

        feedItem.publishFailed = false;

        AlbumUploadService.publishFeed(albumItems, feedItem.selectedAlbumId,feedItem.title,
                feedItem.description, feedItem.uuid, new AlbumUploadService.PublishFeedCallback() {



            @Override
            public void onFinish(List<AlbumUploadService.AlbumItem> failedList, boolean success) {
                // The listener is read again when the upload finishes, so a listener set or
                // replaced during the upload is the one notified.
                OnPublishStatusChangedListener listener =
                        onPublishStatusChangedListeners.get(feedItem.selectedAlbumId);
                // The flag is set before notifying, so the failed count passed to the listener
                // includes this item.
                feedItem.publishFailed = !success;
                if (listener != null) {
                    if (success) {
                        listener.onPublishSuccess(feedItem.uuid);
                    } else {
                        listener.onPublishFailed(getFailedFeedItemsCount(feedItem.selectedAlbumId),
                                feedItem.uuid);
                    }
                }
            }
        });
    }

    private AlbumUploadService.AlbumItem convert(MediaFile mediaFile) {
        // GIF is checked before video, and anything that is neither is sent as a picture.
        AlbumUploadService.AlbumItem.Type type = AlbumUploadService.AlbumItem.Type.Picture;
        if (mediaFile.isGif()) {
            type = AlbumUploadService.AlbumItem.Type.Gif;
        } else if (mediaFile.isVideo()) {
            type = AlbumUploadService.AlbumItem.Type.Video;
        }

        return new AlbumUploadService.AlbumItem(type,  getTimestamp(mediaFile),
                new File(mediaFile.getFilePath()), mediaFile.getRelatedPOIs());
    }

    private long getTimestamp(MediaFile mediaFile) {
        // Uses the creation date string, or the modification date when that is null or empty. Text
        // that does not parse as a long, such as "abc" or a null fallback, is logged and gives 0.
        String time = mediaFile.getFileCreateDate();
        if (TextUtils.isEmpty(time)) {
            time = mediaFile.getFileModifyDate();
        }
        try {
            return Long.parseLong(time);
        } catch (Exception e) {
            QiyiLog.w(TAG, e);
            return 0;
        }
    }


    public interface OnPublishStatusChangedListener {
        void onNewPublish(String uuid);
        void onPublishSuccess(String uuid);
        void onPublishFailed(int failedCount, String uuid);
    }

    /**
     * Plain data holder that saveCurrentFeed and restoreFeed turn into and out of JSON; the
     * manager also reads and writes its public fields directly.
     */
    public static class FeedItem {
        public List<MediaFile> selectedMediaFiles;
        public long selectedAlbumId;
        public String title;
        public String description;
        public String uuid;

        public long publishTime;
        public boolean publishFailed;
        public FeedItem() {
            selectedMediaFiles = new ArrayList<>();
            publishFailed = false;
        }

        /**
         * Copies the media list into a new list holding the same MediaFile objects; a null source
         * list becomes an empty one.
         */
        public FeedItem(FeedItem feedItem) {
            selectedMediaFiles = new ArrayList<>();
            if (feedItem.selectedMediaFiles != null) {
                selectedMediaFiles.addAll(feedItem.selectedMediaFiles);
            }
            selectedAlbumId = feedItem.selectedAlbumId;
            title = feedItem.title;
            description = feedItem.description;
            publishTime = feedItem.publishTime;
            uuid = feedItem.uuid;
            publishFailed = feedItem.publishFailed;
        }
    }
}
