/*
 * Holds, in one process-wide instance, the media lists that the publish screens browse. Raw
 * MediaFile lists passed to setPublishMediaFileList and setSelectedPublishMediaFileList are
 * converted into BrowseMediaFile entries, each tagged Video or Image. The scene managers copy
 * these entries when they are built. A separate newly selected list is stored as given and mapped
 * back to positions in the publish list by file id.
 */
package com.iqiyi.lemon.ui.browsepage.manager;

import com.iqiyi.lemon.service.mediascanner.db.realm.MediaFile;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaFile;
import com.iqiyi.lemon.ui.browsepage.bean.BrowseMediaInfo;
import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;
import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;
import com.iqiyi.lemon.ui.localalbum.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class GenericBrowsePageDataManager {
    private static GenericBrowsePageDataManager instance;

    protected List<BrowseMediaFile> publishMediaFileList = null;
    protected List<BrowseMediaFile> selectedPublishMediaFileList = null;
    protected List<BrowseMediaFile> newSelectedPublishMediaFileList = null;

    /**
     * Creates the instance on the first call, checking again inside a lock on the class; every
     * later call returns the same object.
     */
    public static GenericBrowsePageDataManager getInstance() {
        if (instance == null) {
            synchronized (GenericBrowsePageDataManager.class) {
                if (instance == null) {
                    instance = new GenericBrowsePageDataManager();
                }
            }
        }
        return instance;
    }

    private GenericBrowsePageDataManager() {
    }

    public List<BrowseMediaFile> getPublishMediaFileList() {
        return publishMediaFileList;
    }

    /**
     * The old list is cleared before it is replaced, so a caller still holding a list returned
     * earlier by getPublishMediaFileList sees it become empty. The scene managers are not affected
     * because they copy the entries with addAll.
     */
    public void setPublishMediaFileList(List<MediaFile> mediaFileList) {
        if (publishMediaFileList != null && !publishMediaFileList.isEmpty()) {
            publishMediaFileList.clear();
        }
        publishMediaFileList = null;
        publishMediaFileList = convertMediaFileList(mediaFileList);
    }

    public List<BrowseMediaFile> getSelectedPublishMediaFileList() {
        return selectedPublishMediaFileList;
    }

    public void setSelectedPublishMediaFileList(List<MediaFile> selectedMediaFileList) {
        selectedPublishMediaFileList = convertMediaFileList(selectedMediaFileList);
    }

    public List<MediaFile> getNewSelectedPublishFileList() {
        return null;
    }

    /**
     * setNewSelectedPublishMediaFileList must be called first, because the loop reads that list
     * directly. Files whose id is not in the publish list are skipped, so the result can be
     * shorter than the input.
     */
    public List<Integer> getNewSelectedPublishFileIndexList() {
        List<Integer> newSelectedPublishFileIndexList = new ArrayList<>();
        for (BrowseMediaFile browseMediaFile : newSelectedPublishMediaFileList) {
            int newSelectedPublishFileIndex = getSelectedPublishFileIndex(browseMediaFile);
            if (newSelectedPublishFileIndex != -1) {
                newSelectedPublishFileIndexList.add(newSelectedPublishFileIndex);
            }
        }
        return newSelectedPublishFileIndexList;
    }

    /**
     * Returns the last position whose file id matches, or -1 when none does. The reference check
     * also counts two null ids as equal. For ids [a, b, a] and a, the result is 2.
     */
    private int getSelectedPublishFileIndex(BrowseMediaFile newBrowseMediaFile) {
        int index = -1;
        for (int i = 0; i < publishMediaFileList.size(); i++) {
            BrowseMediaFile browseMediaFile = publishMediaFileList.get(i);
            String fileId = browseMediaFile.mediaItem.getFileId();
            String newFileId = newBrowseMediaFile.mediaItem.getFileId();
            if (fileId == newFileId || (fileId != null && fileId.equals(newFileId))) {
                index = i;
            }
        }
        return index;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not alter the stored selection.
     */
    public void setNewSelectedPublishMediaFileList(List<BrowseMediaFile> selectedMediaFileList) {
        newSelectedPublishMediaFileList = new ArrayList<>();
        newSelectedPublishMediaFileList.addAll(selectedMediaFileList);
    }

    /**
     * Each MediaFile becomes a UiMediaInfo through DataUtil, then a BrowseMediaInfo, and is
     * wrapped with its media type; input order is kept.
     */
    private List<BrowseMediaFile> convertMediaFileList(List<MediaFile> mediaFileList) {
        List<BrowseMediaFile> browseMediaFileList = new ArrayList<>();
        for (MediaFile mediaFile : mediaFileList) {
            final UiMediaInfo uiMediaInfo = DataUtil.parseUiMediaInfo(mediaFile);
            final BrowseMediaInfo browseMediaInfo = BrowseMediaInfo.convertUiMediaInfo(uiMediaInfo);
            BaseMediaDetailFragmentV2.BrowseMediaType browseMediaType = getMediaType(browseMediaInfo);
            BrowseMediaFile browseMediaFile = new BrowseMediaFile(browseMediaType, browseMediaInfo);
            browseMediaFileList.add(browseMediaFile);
        }
        return browseMediaFileList;
    }

    /**
     * Only the VIDEO type gives Video; a null info or any other type falls back to Image.
     */
    private BaseMediaDetailFragmentV2.BrowseMediaType getMediaType(BrowseMediaInfo browseMediaInfo) {
        if (browseMediaInfo != null && browseMediaInfo.getType() == UiMediaInfo.Type.VIDEO) {
            return BaseMediaDetailFragmentV2.BrowseMediaType.Video;
        } else {
            return BaseMediaDetailFragmentV2.BrowseMediaType.Image;
        }
    }
}
