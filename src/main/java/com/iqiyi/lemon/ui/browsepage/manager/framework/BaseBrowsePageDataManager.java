/*
 * Base for the browse page managers. The constructor records the starting album, feed and
 * position, then calls the subclass's initData to build a tree: one BrowsePageData holding one
 * album with a list of feeds, each feed owning its media files. Reads go through the current feed
 * id. The accessors walk the tree to the feed whose id matches getCurFeedId and answer counts,
 * items and deletions from that feed's list.
 */
package com.iqiyi.lemon.ui.browsepage.manager.framework;

import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.localalbum.bean.UiFeedInfo;

import java.util.List;

/**
 * 浏览DataManager基类
 */
public abstract class BaseBrowsePageDataManager {
    protected BaseMediaDetailFragmentV2 mediaDetailFragment;
    private String initAlbumId;
    private long initFeedId;
    private int initPosition;
    private String curAlbumId;
    private long curFeedId;
    protected BrowsePageData browsePageData;

    /**
     * The fields are assigned before initData is called, so initData can use getFragment and the
     * album and feed getters. Fields declared in a subclass are not yet set by that subclass's
     * constructor at this point, which is why the select scene fills its own list after super
     * returns.
     */
    public BaseBrowsePageDataManager(BaseMediaDetailFragmentV2 mediaDetailFragment,
                                     String albumId, long feedId, int position) {
        this.mediaDetailFragment = mediaDetailFragment;
        this.initAlbumId = albumId;
        this.initFeedId = feedId;
        this.initPosition = position;
        this.curAlbumId = albumId;
        this.curFeedId = feedId;
        initData();
    }

    public String getInitAlbumId() {
        return initAlbumId;
    }

    public long getInitFeedId() {
        return initFeedId;
    }

    public String getCurAlbumId() {
        return curAlbumId;
    }

    public long getCurFeedId() {
        return curFeedId;
    }

    public int getPosition() {
        return initPosition;
    }

    /**
     * These are inner (non-static) classes, so instances are created from within a manager, as the
     * subclasses do in initData.
     */
    public class BrowsePageData {
        public BrowsePageAlbumData browsePageAlbumData;
    }

    public class BrowsePageAlbumData {
        public String albumId;
        public List<BrowsePageFeedData> browsePageFeedDataList;
    }

    public class BrowsePageFeedData {
        public long feedId;
        public List<BrowseMediaFile> browseMediaFileList;
        public UiFeedInfo uiFeedInfo;
    }

    protected abstract void initData();

    protected BrowsePageData getBrowsePageData() {
        return browsePageData;
    }

    /**
     * Each level returns null when the level above it is missing, so a partly filled tree gives
     * null here instead of an exception.
     */
    protected BrowsePageAlbumData getBrowsePageAlbumData() {
        if (getBrowsePageData() != null) {
            return getBrowsePageData().browsePageAlbumData;
        }
        return null;
    }

    protected List<BrowsePageFeedData> getFeedDatas() {
        if (getBrowsePageAlbumData() != null) {
            return getBrowsePageAlbumData().browsePageFeedDataList;
        }
        return null;
    }

    /**
     * Returns the first feed whose id equals getCurFeedId(), which subclasses may override.
     * Returns null when nothing matches, for example in an album scene whose album was not found
     * and whose feed list is therefore empty.
     */
    public BrowsePageFeedData getCurBrowsePageFeedData() {
        List<BrowsePageFeedData> browsePageFeedDataList = getFeedDatas();
        if (browsePageFeedDataList != null) {
            for (BrowsePageFeedData browsePageFeedData : browsePageFeedDataList) {
                if (browsePageFeedData.feedId == getCurFeedId()) {
                    return browsePageFeedData;
                }
            }
        }
        return null;
    }

    public List<BrowseMediaFile> getMediaFiles() {
        BrowsePageFeedData browsePageFeedData = getCurBrowsePageFeedData();
        if (browsePageFeedData != null) {
            return browsePageFeedData.browseMediaFileList;
        }
        return null;
    }

    public int getCount() {
        List<BrowseMediaFile> browseMediaFiles = getMediaFiles();
        if (browseMediaFiles != null) {
            return browseMediaFiles.size();
        }
        return 0;
    }

    /**
     * Out-of-range positions, including negatives, return null instead of throwing; with three
     * files, position 3 returns null.
     */
    public BrowseMediaFile getMediaFile(int position) {
        List<BrowseMediaFile> browseMediaFiles = getMediaFiles();
        if (browseMediaFiles != null && position >= 0 && position < getCount()) {
            return browseMediaFiles.get(position);
        }
        return null;
    }

    public BrowseMediaInfo getMediaInfo(int position) {
        BrowseMediaFile browseMediaFile = getMediaFile(position);
        if (browseMediaFile != null) {
            return browseMediaFile.mediaItem;
        }
        return null;
    }

    public void setCurFeedId(long feedId) {
        curFeedId = feedId;
    }

    /**
     * Removes from the list object the current feed itself holds, so getCount drops by one right
     * away.
     */
    public void deleteMediaFile(int position) {
        getMediaFiles().remove(position);
    }

    public BaseMediaDetailFragmentV2 getFragment() {
        return mediaDetailFragment;
    }
}
