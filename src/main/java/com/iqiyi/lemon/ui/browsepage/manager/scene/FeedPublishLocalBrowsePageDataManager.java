/*
 * Base for the local publish scenes. initData builds one album with a fixed id holding one feed
 * with id -1, filled with a copy of the publish files held by GenericBrowsePageDataManager. The
 * current album and feed getters are pinned to those constants, so lookups always reach that feed.
 * The shared publish list must be set before construction, because it is copied here.
 */
package com.iqiyi.lemon.ui.browsepage.manager.scene;

import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.browsepage.manager.GenericBrowsePageDataManager;
import com.iqiyi.lemon.ui.browsepage.manager.framework.LocalBrowsePageDataManager;

import java.util.ArrayList;

/**
 * 本地动态刚发布的时候，只会有一个相册——“fake_album_id”
 */
public abstract class FeedPublishLocalBrowsePageDataManager extends LocalBrowsePageDataManager {
    private static String fakeAlbumId = "fake_album_id";
    private static long fakeFeedId = -1L;

    public FeedPublishLocalBrowsePageDataManager(BaseMediaDetailFragmentV2 mediaDetailFragment, String initAlbumId, long initFeedId, int initPosition) {
        super(mediaDetailFragment, initAlbumId, initFeedId, initPosition);
    }

    @Override
    protected void initData() {
        browsePageData = new BrowsePageData();
        browsePageData.browsePageAlbumData = new BrowsePageAlbumData();
        browsePageData.browsePageAlbumData.albumId = fakeAlbumId;
        browsePageData.browsePageAlbumData.browsePageFeedDataList = new ArrayList<>();
        browsePageData.browsePageAlbumData.browsePageFeedDataList.add(
                getPublishData()
        );
    }

    /**
     * The entries are copied with addAll, so later replacing or clearing of the shared list does
     * not change this page.
     */
    private BrowsePageFeedData getPublishData() {
        BrowsePageFeedData browsePageFeedData = new BrowsePageFeedData();
        browsePageFeedData.feedId = fakeFeedId;

        browsePageFeedData.browseMediaFileList = new ArrayList<>();
        browsePageFeedData.browseMediaFileList.addAll(
                GenericBrowsePageDataManager.getInstance().getPublishMediaFileList()
        );
        return browsePageFeedData;
    }

    @Override
    public String getCurAlbumId() {
        return fakeAlbumId;
    }

    /**
     * Because a constant is returned, setCurFeedId has no effect on which feed is read.
     */
    @Override
    public long getCurFeedId() {
        return fakeFeedId;
    }
}
