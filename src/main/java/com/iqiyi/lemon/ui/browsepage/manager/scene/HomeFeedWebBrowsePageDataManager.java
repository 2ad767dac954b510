/*
 * Builds browse data from one feed instead of from a whole album. initData searches for the feed
 * in order: first the album's feed cache, then the home feed list cache, then the user's feed list
 * cache, and finally the server. The feed that is found is converted, passed to the slide-hint
 * hook and appended. In the server case this happens later in the callback, which also tells the
 * fragment to refresh. Paging and position mapping are inherited from the parent class.
 */
package com.iqiyi.lemon.ui.browsepage.manager.scene;

import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;

import java.util.ArrayList;

public class HomeFeedWebBrowsePageDataManager extends FeedWebBrowsePageDataManager {
    private static final String TAG = "HomeFeedWebBrowsePageDataManager";

    public HomeFeedWebBrowsePageDataManager(BaseMediaDetailFragmentV2 mediaDetailFragment, String initAlbumId, long initFeedId, int initMediaFileIndex) {
        super(mediaDetailFragment, initAlbumId, initFeedId, initMediaFileIndex);
    }

    @Override
    protected void initData() {
        browsePageData = new BrowsePageData();
        browsePageData.browsePageAlbumData = new BrowsePageAlbumData();
        browsePageData.browsePageAlbumData.albumId = getInitAlbumId();
        browsePageData.browsePageAlbumData.browsePageFeedDataList = new ArrayList<>();

        // init feed
        UiFeedInfo uiFeedInfo = SharedAlbumDataManager.getInstance().getFeedFromCache(getCurAlbumId(), getCurFeedId());
        if (uiFeedInfo == null) {
            // search feed list from home feed list cache
            if (SharedAlbumDataManager.getInstance().getHomeFeedListFromCache() != null) {
                for (UiFeedInfo tmpInfo : SharedAlbumDataManager.getInstance().getHomeFeedListFromCache()) {
                    if (tmpInfo != null && tmpInfo.feedId == getInitFeedId()) {
                        uiFeedInfo = tmpInfo;
                        QiyiLog.d(TAG, "initData : feed found in HomeFeedListCache");
                        break;
                    }
                }
            }
        } else {
            QiyiLog.d(TAG, "initData : feed found in AlbumFeedCache");
        }

        // Runs only when neither the album cache nor the home feed list held the feed.
        if (uiFeedInfo == null) {
            // search feed list from mine feed list cache
            if (SharedAlbumDataManager.getInstance().getMyFeedListFromCache() != null) {
                for (UiFeedInfo tmpInfo : SharedAlbumDataManager.getInstance().getMyFeedListFromCache()) {
                    if (tmpInfo != null && tmpInfo.feedId == getInitFeedId()) {
                        uiFeedInfo = tmpInfo;
                        QiyiLog.d(TAG, "initData : feed found in MyFeedListCache");
                        break;
                    }
                }
            }
        }

        // The feed list stays empty until the callback runs. On failure it stays empty and only a
        // warning is logged.
        if (uiFeedInfo == null) {
            // get feed from server
            SharedAlbumDataManager.getInstance().getFeedByIdFromServer(
                    getCurFeedId(),
                    new SharedAlbumDataManager.AlbumShareCallback(){
                        @Override
                        public void onFinish(boolean success, Object result) {
                            if (success && result != null && result instanceof UiFeedInfo) {
                                BrowsePageFeedData feedData = convertUiFeedInfo((UiFeedInfo)result);
                                // The hook runs before the feed is added, so any change it makes
                                // to the media list is in place when the fragment refreshes.
                                addSlideHintViewForFeed(feedData);
                                getFeedDatas().add(feedData);
                                // Needed because the fragment may already have read the empty list
                                // before the request returned.
                                mediaDetailFragment.onNotifyDataSetChanged();
                                QiyiLog.d(TAG, "initData : getFeedByIdFromServer succeed");
                            } else {
                                QiyiLog.w(TAG, "initData : getFeedByIdFromServer failed");
                            }
                        }
                    }
            );
        } else {
            // The cache path is synchronous, so no refresh call is needed here.
            BrowsePageFeedData feedData = convertUiFeedInfo(uiFeedInfo);
            addSlideHintViewForFeed(feedData);
            getFeedDatas().add(feedData);
        }
    }

    //为 Feed 中最后一个照片/视频添加左滑跳下一个Feed提示
    protected void addSlideHintViewForFeed(BrowsePageFeedData browsePageFeedData) {

    }
}
