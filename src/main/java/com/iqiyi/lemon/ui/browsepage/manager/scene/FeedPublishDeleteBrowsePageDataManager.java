/*
 * Publish scene that lets items be removed. Deletion and index lookup work directly on the first
 * feed's file list. The parent filled that list from a copy of the shared publish list, so
 * removals do not touch the shared list.
 */
package com.iqiyi.lemon.ui.browsepage.manager.scene;

import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;

import java.util.List;

public class FeedPublishDeleteBrowsePageDataManager extends FeedPublishLocalBrowsePageDataManager {

    public FeedPublishDeleteBrowsePageDataManager(BaseMediaDetailFragmentV2 mediaDetailFragment, String initAlbumId, long initFeedId, int initPosition) {
        super(mediaDetailFragment, initAlbumId, initFeedId, initPosition);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    public void deleteMediaFile(int position) {
        getPublishMediaFiles().remove(position);
    }

    /**
     * Relies on the parent's initData having placed the publish feed at index 0.
     */
    public List<BrowseMediaFile> getPublishMediaFiles() {
        return browsePageData.browsePageAlbumData.browsePageFeedDataList.get(0).browseMediaFileList;
    }

    /**
     * Matches by file id and keeps the last match, or returns -1. Both ids must be non-null, since
     * contentEquals is called on one with the other as its argument.
     */
    public int getMediaFileIndex(BrowseMediaFile browseMediaFile) {
        int index = -1;
        List<BrowseMediaFile> publishMediaFiles = getPublishMediaFiles();
        for (int i = 0; i < publishMediaFiles.size(); i++) {
            BrowseMediaFile publishBrowseMediaFile = publishMediaFiles.get(i);
            if (publishBrowseMediaFile.mediaItem.getFileId().contentEquals(browseMediaFile.mediaItem.getFileId())) {
                index = i;
            }
        }
        return index;
    }
}
