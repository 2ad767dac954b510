/*
 * Builds browse data for a shared album from the album cached in SharedAlbumDataManager. The
 * album's media list becomes a single feed tagged with the fixed feed id -1. The same id is passed
 * to the base class as the current feed id, so lookups find that feed. When the album is not
 * cached, the feed list stays empty and the page reports zero items.
 */
package com.iqiyi.lemon.ui.browsepage.manager.scene;

import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.browsepage.manager.framework.WebBrowsePageDataManager;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;

import java.util.ArrayList;
import java.util.List;

public class AlbumWebBrowsePageDataManager extends WebBrowsePageDataManager {
    /**
     * The value -1 marks a synthetic feed. The constructor and convertUiMediaInfoList must use the
     * same value, or getCurBrowsePageFeedData will find no match.
     */
    private static long fakeFeedId = -1L;

    public AlbumWebBrowsePageDataManager(BaseMediaDetailFragmentV2 mediaDetailFragment, String initAlbumId, int initPosition) {
        super(mediaDetailFragment, initAlbumId, fakeFeedId, initPosition);
    }

    @Override
    protected void initData() {
        browsePageData = new BrowsePageData();
        browsePageData.browsePageAlbumData = new BrowsePageAlbumData();
        browsePageData.browsePageAlbumData.albumId = getInitAlbumId();
        browsePageData.browsePageAlbumData.browsePageFeedDataList = new ArrayList<>();
        final UiAlbumInfo uiAlbumInfo = getAlbumInfoByAlbumId(getCurAlbumId());
        if (uiAlbumInfo != null) {
            final BrowsePageFeedData browsePageFeedData = convertUiMediaInfoList(uiAlbumInfo.getUiMediaInfos());
            browsePageData.browsePageAlbumData.browsePageFeedDataList.add(browsePageFeedData);
        }
    }

    /**
     * Works on a clone of the cached album rather than the cached instance; returns null when the
     * cache has no entry for the id.
     */
    protected UiAlbumInfo getAlbumInfoByAlbumId(String albumId) {
        UiAlbumInfo uiAlbumInfo = SharedAlbumDataManager.getInstance().getAlbumByIdFromCache(albumId);
        if (uiAlbumInfo != null) {
            uiAlbumInfo = (UiAlbumInfo) uiAlbumInfo.clone();
        }
        return uiAlbumInfo;
    }

    /**
     * Null entries are skipped, so the file count can be smaller than the input size. The media
     * type comes from the fragment, which the base constructor assigns before initData runs. The
     * feed carries no feed info.
     */
    protected BrowsePageFeedData convertUiMediaInfoList(List<UiMediaInfo> uiMediaInfoList) {
        BrowsePageFeedData browsePageFeedData = new BrowsePageFeedData();
        browsePageFeedData.feedId = fakeFeedId;
        browsePageFeedData.browseMediaFileList = new ArrayList<>();
        if (uiMediaInfoList != null) {
            for (UiMediaInfo uiMediaInfo : uiMediaInfoList) {
                if (uiMediaInfo == null) {
                    continue;
                }
                final BrowseMediaInfo browseMediaInfo = BrowseMediaInfo.convertUiMediaInfo(uiMediaInfo);
                BaseMediaDetailFragmentV2.BrowseMediaType browseMediaType = getFragment().getMediaType(browseMediaInfo);
                BrowseMediaFile browseMediaFile = new BrowseMediaFile(browseMediaType, browseMediaInfo);
                browsePageFeedData.browseMediaFileList.add(browseMediaFile);
            }
        }
        browsePageFeedData.uiFeedInfo = null;
        return browsePageFeedData;
    }
}
