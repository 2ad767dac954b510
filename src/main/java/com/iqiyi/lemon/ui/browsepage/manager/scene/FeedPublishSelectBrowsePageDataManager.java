/*
 * Publish scene with a selection. Besides the publish feed built by the parent, it keeps its own
 * list of selected files, copied from the shared selected list after super returns. Membership,
 * position and count queries are answered from that list. Files are matched by file id with
 * contentEquals, so ids must be non-null. getMediaFilesSelected hands out copies, so the selection
 * changes only through add and remove.
 */
package com.iqiyi.lemon.ui.browsepage.manager.scene;

import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.browsepage.manager.GenericBrowsePageDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 相比于基类，只是重新读取本地选中的缓存
 */
public class FeedPublishSelectBrowsePageDataManager extends FeedPublishLocalBrowsePageDataManager {
    private List<BrowseMediaFile> selectedMediaFileList;

    public FeedPublishSelectBrowsePageDataManager(BaseMediaDetailFragmentV2 mediaDetailFragment, String initAlbumId, long initFeedId, int initPosition) {
        super(mediaDetailFragment, initAlbumId, initFeedId, initPosition);
        // Runs after the base constructor has finished; the shared selected list must already be
        // set, because addAll reads it.
        initSelectedData();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void initSelectedData() {
        selectedMediaFileList = new ArrayList<>();
        selectedMediaFileList.addAll(
                GenericBrowsePageDataManager.getInstance().getSelectedPublishMediaFileList()
        );
    }

    public BrowseMediaFile getFirstMediaFileSelected() {
        List<BrowseMediaFile> mediaFilesSelected = getMediaFilesSelected();
        if (mediaFilesSelected != null && !mediaFilesSelected.isEmpty()) {
            return mediaFilesSelected.get(0);
        }
        return null;
    }

    /**
     * Scans the whole list instead of stopping at the first match; the result is the same.
     */
    public boolean isMediaFileSelected(BrowseMediaFile browseMediaFileTemp) {
        boolean isSelected = false;
        for (BrowseMediaFile browseMediaFile : selectedMediaFileList) {
            if (browseMediaFile.mediaItem.getFileId().contentEquals(browseMediaFileTemp.mediaItem.getFileId())) {
                isSelected = true;
            }
        }
        return isSelected;
    }

    /**
     * Returns the last matching position, or -1 when none matches; with ids [x, y] and y, the
     * result is 1.
     */
    public int getMediaFileSelectedIndex(BrowseMediaFile browseMediaFileTemp) {
        int i = -1;
        for (int j = 0; j < selectedMediaFileList.size(); j++) {
            BrowseMediaFile browseMediaFile = selectedMediaFileList.get(j);
            if (browseMediaFile.mediaItem.getFileId().contentEquals(browseMediaFileTemp.mediaItem.getFileId())) {
                i = j;
            }
        }
        return i;
    }

    /**
     * Appends without a duplicate check; if one id is added twice, removeSelectedMediaFile drops
     * only the first copy.
     */
    public void addSelectedMediaFile(BrowseMediaFile browseMediaFile) {
        selectedMediaFileList.add(browseMediaFile);
    }

    /**
     * Removes the first entry with a matching id and does nothing when none matches.
     */
    public void removeSelectedMediaFile(BrowseMediaFile browseMediaFile) {
        BrowseMediaFile targetFile = null;
        for (BrowseMediaFile selectedMediaFile : selectedMediaFileList) {
            if (selectedMediaFile.mediaItem.getFileId().contentEquals(browseMediaFile.mediaItem.getFileId())) {
                targetFile = selectedMediaFile;
                break;
            }
        }
        if (targetFile != null) {
            selectedMediaFileList.remove(targetFile);
        }
    }

    public List<BrowseMediaFile> getMediaFilesSelected() {
        List<BrowseMediaFile> browseMediaFileList = new ArrayList<>();
        browseMediaFileList.addAll(selectedMediaFileList);
        return browseMediaFileList;
    }

    public int getMediaFilesSelectedNum() {
        return selectedMediaFileList.size();
    }
}
