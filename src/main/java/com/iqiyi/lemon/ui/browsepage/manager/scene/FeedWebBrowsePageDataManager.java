/*
 * Flattens the feeds of one shared album into a single list of browsable media files and converts
 * between a flat page position and the feed holding it. initData fills the feed list from the
 * album cache. The position methods each walk the feeds in list order and sum the sizes of their
 * media lists. checkExpanding runs when the page nears the end: it asks the server for feeds after
 * the last loaded one, then inserts the new feeds from the re-read album cache. Three instance
 * fields keep requests from overlapping or repeating, and isMine supplies the first argument of
 * that request.
 */
package com.iqiyi.lemon.ui.browsepage.manager.scene;

import android.util.Pair;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.browsepage.manager.framework.BaseBrowsePageDataManager;
import com.iqiyi.lemon.ui.browsepage.manager.framework.WebBrowsePageDataManager;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;

import java.util.ArrayList;
import java.util.List;

public class FeedWebBrowsePageDataManager extends WebBrowsePageDataManager {
    private static final String TAG = "FeedWebBrowsePageDataManager";

    protected static final boolean isExpandingEnabled = true;               // 展开加载更多 feed 开关
    /**
     * Worked example: at position 7 with 10 media files loaded, checkIndex is 7 + 3 = 10, which is
     * at least 10, so loading starts.
     */
    private static final int CheckExpandingThreshold = 3;                   // 距末尾多少项时开始加载下一批 feed
    /**
     * Set to true before a server request is decided on. It is cleared only inside the request
     * callback, and while it is true, checkExpanding returns without doing anything.
     */
    private boolean isCheckingExpandingNext = false;
    /**
     * Feed id used by the last successful request, or -1 before any succeeds; a request anchored
     * at this same id is never sent again.
     */
    private long lastNextFeedId = -1L;
    /**
     * Becomes true once a successful request returns the Boolean false. After that no further
     * requests are sent, and the callback reports that there are no more feeds.
     */
    private boolean isNextEnd = false;

    /**
     * Invoked only when the anchor feed was found and the feeds after it were inserted;
     * isMoreFeeds is the negation of isNextEnd.
     */
    public interface AddFeedCallback {
        void onFinish(boolean success, boolean isMoreFeeds);
    }

    public FeedWebBrowsePageDataManager(BaseMediaDetailFragmentV2 mediaDetailFragment, String initAlbumId, long initFeedId, int initMediaFileIndex) {
        super(mediaDetailFragment, initAlbumId, initFeedId, initMediaFileIndex);
    }

    @Override
    protected void initData() {
        // Replaces any previous data with an empty structure. If the album is missing from the
        // cache, the page therefore has zero media files.
        browsePageData = new BrowsePageData();
        browsePageData.browsePageAlbumData = new BrowsePageAlbumData();
        browsePageData.browsePageAlbumData.albumId = getInitAlbumId();
        browsePageData.browsePageAlbumData.browsePageFeedDataList = new ArrayList<>();

        // init feeds
        UiAlbumInfo uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(getCurAlbumId());
        if (uiAlbumInfo != null) {
            if (uiAlbumInfo.getFeedList() != null) {
                // Each cached feed is converted in cache order. A null entry converts to null and
                // is still added, which is why every loop below checks for null feeds.
                for (UiFeedInfo uiFeedInfo : uiAlbumInfo.getFeedList()) {
                    getFeedDatas().add(convertUiFeedInfo(uiFeedInfo));
                }
            }
        }
    }

    /**
     * Returns null for null input. Otherwise every non-null media item is wrapped with the type
     * the fragment assigns to it, and the source feed is kept on the result.
     */
    protected BrowsePageFeedData convertUiFeedInfo(UiFeedInfo uiFeedInfo) {
        BrowsePageFeedData feedData = null;
        if (uiFeedInfo != null) {
            feedData = new BrowsePageFeedData();
            feedData.feedId = uiFeedInfo.feedId;
            feedData.browseMediaFileList = new ArrayList<>();

            if (uiFeedInfo.mediaList != null) {
                for (UiMediaInfo uiMediaInfo : uiFeedInfo.mediaList){
                    if (uiMediaInfo != null) {
                        BrowseMediaInfo browseMediaInfo = BrowseMediaInfo.convertUiMediaInfo(uiMediaInfo);
                        BaseMediaDetailFragmentV2.BrowseMediaType browseMediaType = getFragment().getMediaType(browseMediaInfo);
                        BrowseMediaFile mediaFile = new BrowseMediaFile(browseMediaType, browseMediaInfo);
                        feedData.browseMediaFileList.add(mediaFile);
                    }
                }
            }

            // 用来请求服务器加载更多的
            feedData.uiFeedInfo = uiFeedInfo;
        }

        return feedData;
    }

    /**
     * Flat position equals the media count of all feeds before the initial feed plus the base
     * class position. With feeds of 3 and 4 files, the second as initial and a base value of 1, it
     * returns 3 + 1 = 4. If the feed is absent, it returns the total media count.
     */
    @Override
    public int getPosition() {
        long feedId = getInitFeedId();

        int position = 0;
        if (getFeedDatas() != null) {
            for (BrowsePageFeedData browsePageFeedData : getFeedDatas()) {
                if (browsePageFeedData != null) {
                    if (browsePageFeedData.feedId == feedId) {
                        return position + super.getPosition();
                    } else {
                        if (browsePageFeedData.browseMediaFileList != null) {
                            position += browsePageFeedData.browseMediaFileList.size();
                        }
                    }
                }
            }

            return position;
        } else {
            return position;
        }
    }

    /**
     * Builds a new list on each call, so adding to or removing from it leaves the feeds untouched.
     */
    @Override
    public List<BrowseMediaFile> getMediaFiles() {
        List<BrowseMediaFile> browseMediaFileList = new ArrayList<>();

        if (getFeedDatas() != null) {
            for (BrowsePageFeedData browsePageFeedData : getFeedDatas()) {
                if (browsePageFeedData != null && browsePageFeedData.browseMediaFileList != null) {
                    browseMediaFileList.addAll(browsePageFeedData.browseMediaFileList);
                }
            }
        }

        return browseMediaFileList;
    }

    /**
     * Walks the flat positions in feed order. With feeds of 3 and 4 files, position 4 removes
     * index 1 of the second feed. A position out of range removes nothing, and a feed emptied this
     * way stays in the list.
     */
    @Override
    public void deleteMediaFile(int position) {
        int tmpPos = 0;
        if (getFeedDatas() != null) {
            for (BrowsePageFeedData browsePageFeedData : getFeedDatas()) {
                if (browsePageFeedData != null && browsePageFeedData.browseMediaFileList != null) {
                    for (int i = 0; i < browsePageFeedData.browseMediaFileList.size(); i++) {
                        if (tmpPos == position) {
                            browsePageFeedData.browseMediaFileList.remove(i);
                            return;
                        }
                        tmpPos ++;
                    }
                }
            }
        }
    }

    /**
     * 该方法是实现展开收起的关键方法
     * 接近末尾时从服务器加载后续 feed
     */
    public void checkExpanding(int position, AddFeedCallback addFeedCallback) {
        // The expanding switch is a constant true, so the body always runs.
        if (isExpandingEnabled) {
            int checkIndex = position + CheckExpandingThreshold; // 当前位置提前prepare到 index

            // 确认 index 是否越界
            int totalSize = 0;
            if (getFeedDatas() != null) {
                for (BrowsePageFeedData browsePageFeedData : getFeedDatas()) {
                    if (browsePageFeedData != null && browsePageFeedData.browseMediaFileList != null) {
                        totalSize += browsePageFeedData.browseMediaFileList.size();
                    }
                }
            }

            QiyiLog.d(TAG, "checkExpanding : " + position + ", " + totalSize + ", " + isCheckingExpandingNext);
            if (checkIndex >= totalSize) {
                // 确定是否是从服务器拉取新的数据
                if (!isCheckingExpandingNext) {
                    isCheckingExpandingNext = true;

                    long requestFeedId = -1L; // 请求服务器的 feed id
                    if (getFeedDatas() != null && !getFeedDatas().isEmpty()) {
                        // The request is anchored at the last feed in the list; the server is
                        // asked for feeds that follow it.
                        requestFeedId = getFeedDatas().get(getFeedDatas().size() - 1).feedId;
                    }

                    // 避免重复请求
                    QiyiLog.d(TAG, "checkExpanding : next : " + requestFeedId + ", " + lastNextFeedId + ", " + isNextEnd);
                    // An empty list leaves the id at -1, so nothing is requested.
                    if (requestFeedId >= 0 && requestFeedId != lastNextFeedId && !isNextEnd) {
                        final long finalRequestFeedId = requestFeedId;
                        SharedAlbumDataManager.getInstance().getFeedListFromServer(
                                isMine(),
                                -1,
                                Long.parseLong(getCurAlbumId()),
                                requestFeedId,
                                new SharedAlbumDataManager.AlbumShareCallback(){
                                    @Override
                                    public void onFinish(boolean success, Object result) {
                                        QiyiLog.d(TAG, "checkExpanding : next : onFinish : " + finalRequestFeedId + ", " + success + ", " + result);

                                        boolean ret = false;
                                        if (success) {
                                            // New feeds are taken from the album cache read again
                                            // here, not from the callback result.
                                            UiAlbumInfo uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(getCurAlbumId());
                                            if (uiAlbumInfo != null) {
                                                // find position in feed data
                                                int position = -1;
                                                // Locates the anchor feed in the local list. Its
                                                // index may differ from its index in the cache list
                                                // searched below.
                                                List<BrowsePageFeedData> feedDataList = getFeedDatas();
                                                if (feedDataList != null) {
                                                    for (int i = 0; i < feedDataList.size(); i++) {
                                                        if (feedDataList.get(i) != null && feedDataList.get(i).feedId == finalRequestFeedId) {
                                                            position = i;
                                                            break;
                                                        }
                                                    }
                                                }
                                                QiyiLog.d(TAG, "checkExpanding : next : onFinish AA : " + finalRequestFeedId + ", " + position);

                                                if (position >= 0) {
                                                    // find index in feed info data
                                                    List<UiFeedInfo> uiFeedInfoList = uiAlbumInfo.getFeedList();
                                                    // Every cache feed after the anchor is copied,
                                                    // including ones that may already be loaded locally.
                                                    for (int j = 0; j < uiFeedInfoList.size(); j++) {
                                                        if (uiFeedInfoList.get(j).feedId == finalRequestFeedId) {
                                                            QiyiLog.d(TAG, "checkExpanding : next : onFinish BB : " + finalRequestFeedId + ", " + uiFeedInfoList.get(j).feedId + ", " + position + ", " + j);
                                                            ret = true;

                                                            // add feed to data
                                                            for (int k = j + 1; k < uiFeedInfoList.size(); k++) {
                                                                 // Index position + 1 + (k - j - 1) places the copied
                                                                 // feeds directly after the local anchor, in cache
                                                                 // order. Example: anchor at local 4 and cache 4 puts
                                                                 // cache feeds 5 and 6 at local 5 and 6.
                                                                 getFeedDatas().add(position + 1 + k - j - 1, convertUiFeedInfo(uiFeedInfoList.get(k)));
                                                            }

                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            // Recorded only on success, even when the anchor was
                                            // not found, so a failed request may be sent again for
                                            // the same feed.
                                            lastNextFeedId = finalRequestFeedId;
                                            // Any other result, including null or true, leaves
                                            // isNextEnd unchanged.
                                            if (result != null && result instanceof Boolean) {
                                                if ((Boolean)result == false) {
                                                    isNextEnd = true;
                                                }
                                            }
                                        }

                                        // Cleared whether or not the request succeeded, so the
                                        // next call to checkExpanding can check again.
                                        isCheckingExpandingNext = false;

                                        // On failure, or when the anchor was not found, the caller
                                        // receives no callback.
                                        if (ret && addFeedCallback != null) {
                                            addFeedCallback.onFinish(true, !isNextEnd);
                                        }
                                    }
                                }

                        );
                    }
                }
            }
        }
    }

    /**
     * 这里判断页面跳转需要 feed 更新, 传入的是页面位置
     *
     * @param position 页面位置
     * @return 当前 feed 是否发生变化
     */
    public boolean checkFeedId(int position) {
        // Maps a flat position to its feed the same way deleteMediaFile does, and stores that feed
        // as the current one. A position out of range returns false and leaves the current feed
        // unchanged.
        int tmpPos = 0;
        if (getFeedDatas() != null) {
            for (BrowsePageFeedData browsePageFeedData : getFeedDatas()) {
                if (browsePageFeedData != null && browsePageFeedData.browseMediaFileList != null) {
                    for (BrowseMediaFile browseMediaFile : browsePageFeedData.browseMediaFileList) {
                        if (tmpPos == position) {
                            if (getCurFeedId() != browsePageFeedData.feedId) {
                                setCurFeedId(browsePageFeedData.feedId);
                                return true;
                            } else {
                                return false;
                            }
                        } else {
                            tmpPos ++;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the offset of pos within the current feed, paired with that feed's size. With feeds
     * of 3 and 4 files, the second current and pos 5, the result is (2, 4). The offset is not
     * checked against the feed size, and a missing current feed gives (0, 0).
     */
    public Pair<Integer, Integer> getCurPositionInFeed(int pos) {
        long feedId = getCurFeedId();

        int position = 0;
        if (getFeedDatas() != null) {
            for (BrowsePageFeedData browsePageFeedData : getFeedDatas()) {
                if (browsePageFeedData != null) {
                    int totalNum = 0;
                    if (browsePageFeedData.browseMediaFileList != null) {
                        totalNum = browsePageFeedData.browseMediaFileList.size();
                    }

                    if (feedId == browsePageFeedData.feedId) {
                        position = pos - position;
                        return new Pair<>(position, totalNum);
                    }

                    position += totalNum;
                }
            }
        }

        return new Pair<>(0, 0);
    }

    /**
     * Passed as the first argument of the next-feeds server request in checkExpanding; this class
     * returns false.
     */
    protected boolean isMine() {
        return false;
    }
}
