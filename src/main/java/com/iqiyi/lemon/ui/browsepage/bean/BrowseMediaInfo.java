/*
 * Holds the data shown on the browse detail page as a subclass of UiMediaInfo and converts between
 * the two types in both directions. Both converters start from an empty BrowseMediaInfo and copy
 * the same 29 properties through getter and setter pairs, so the result depends only on those
 * accessors. A property added to UiMediaInfo must be copied in both methods, or it is left unset
 * after a conversion.
 */
package com.iqiyi.lemon.ui.browsepage.bean;

import com.iqiyi.lemon.ui.localalbum.bean.UiMediaInfo;

/**
 * 浏览详情展示的数据
 */
public class BrowseMediaInfo extends UiMediaInfo {
    /**
     * Creates an empty instance; both converters use it and then fill each copied property through
     * setters.
     */
    public BrowseMediaInfo() {
    }

    /**
     * Passes the id, path, modification date and date straight to the matching UiMediaInfo
     * constructor without checks.
     */
    public BrowseMediaInfo(String fileId,
                           String filePath,
                           String fileModDate,
                           String date) {
        super(fileId,
                filePath,
                fileModDate,
                date);
    }

    /**
     * Same as the four-argument form but also passes the type value through to the superclass.
     */
    public BrowseMediaInfo(int type,
                           String fileId,
                           String filePath,
                           String fileModDate,
                           String date) {
        super(type,
                fileId,
                filePath,
                fileModDate,
                date);
    }


    /**
     * Builds a new BrowseMediaInfo from any UiMediaInfo; a null argument fails with
     * NullPointerException on the first getter call. Selection, fold and display flags are copied
     * too, so the new object starts in the same UI state as the source.
     */
    public static BrowseMediaInfo convertUiMediaInfo(UiMediaInfo uiMediaInfo) {
        BrowseMediaInfo browseMediaInfo = new BrowseMediaInfo();
        browseMediaInfo.setFileId(uiMediaInfo.getFileId());
        browseMediaInfo.setFilePath(uiMediaInfo.getFilePath());
        browseMediaInfo.setFileModDate(uiMediaInfo.getFileModDate());
        browseMediaInfo.setDate(uiMediaInfo.getDate());
        browseMediaInfo.setPlace(uiMediaInfo.getPlace());
        browseMediaInfo.setIndex(uiMediaInfo.getIndex());
        browseMediaInfo.setAlbumName(uiMediaInfo.getAlbumName());
        browseMediaInfo.setType(uiMediaInfo.getType());
        browseMediaInfo.setDuration(uiMediaInfo.getDuration());
        browseMediaInfo.setPois(uiMediaInfo.getPois());
        browseMediaInfo.setAlbumId(uiMediaInfo.getAlbumId());
        browseMediaInfo.setAlbumInfoId(uiMediaInfo.getAlbumInfoId());
        browseMediaInfo.setSelected(uiMediaInfo.isSelected());
        browseMediaInfo.setDateSelected(uiMediaInfo.isDateSelected());
        browseMediaInfo.setPlaceSelected(uiMediaInfo.isPlaceSelected());
        browseMediaInfo.setUnfold(uiMediaInfo.isUnfold());
        browseMediaInfo.setRelativeSize(uiMediaInfo.getRelativeSize());
        browseMediaInfo.setCutRange(uiMediaInfo.getCutRange());
        browseMediaInfo.setShowPlace(uiMediaInfo.isShowPlace());
        browseMediaInfo.setShowUnfold(uiMediaInfo.isShowUnfold());
        browseMediaInfo.setUploadStatus(uiMediaInfo.getUploadStatus());
        browseMediaInfo.setStreamPath(uiMediaInfo.getStreamPath());
        browseMediaInfo.setAuthorId(uiMediaInfo.getAuthorId());
        browseMediaInfo.setFileSize(uiMediaInfo.getFileSize());
        browseMediaInfo.setFirstInYear(uiMediaInfo.isFirstInYear());
        browseMediaInfo.setReviewStatus(uiMediaInfo.getReviewStatus());
        browseMediaInfo.setAlbumType(uiMediaInfo.getAlbumType());
        browseMediaInfo.setOvenId(uiMediaInfo.getOvenId());
        browseMediaInfo.setDataType(uiMediaInfo.getDataType());
        return browseMediaInfo;
    }

    /**
     * Mirrors convertUiMediaInfo with the same property list, but the object created is itself a
     * BrowseMediaInfo, so the returned UiMediaInfo can be cast back to BrowseMediaInfo. A null
     * argument fails on the first getter call.
     */
    public static UiMediaInfo convertBrowseMediaInfo(BrowseMediaInfo browseMediaInfo) {
        UiMediaInfo uiMediaInfo = new BrowseMediaInfo();
        uiMediaInfo.setFileId(browseMediaInfo.getFileId());
        uiMediaInfo.setFilePath(browseMediaInfo.getFilePath());
        uiMediaInfo.setFileModDate(browseMediaInfo.getFileModDate());
        uiMediaInfo.setDate(browseMediaInfo.getDate());
        uiMediaInfo.setPlace(browseMediaInfo.getPlace());
        uiMediaInfo.setIndex(browseMediaInfo.getIndex());
        uiMediaInfo.setAlbumName(browseMediaInfo.getAlbumName());
        uiMediaInfo.setType(browseMediaInfo.getType());
        uiMediaInfo.setDuration(browseMediaInfo.getDuration());
        uiMediaInfo.setPois(browseMediaInfo.getPois());
        uiMediaInfo.setAlbumId(browseMediaInfo.getAlbumId());
        uiMediaInfo.setAlbumInfoId(browseMediaInfo.getAlbumInfoId());
        uiMediaInfo.setSelected(browseMediaInfo.isSelected());
        uiMediaInfo.setDateSelected(browseMediaInfo.isDateSelected());
        uiMediaInfo.setPlaceSelected(browseMediaInfo.isPlaceSelected());
        uiMediaInfo.setUnfold(browseMediaInfo.isUnfold());
        uiMediaInfo.setRelativeSize(browseMediaInfo.getRelativeSize());
        uiMediaInfo.setCutRange(browseMediaInfo.getCutRange());
        uiMediaInfo.setShowPlace(browseMediaInfo.isShowPlace());
        uiMediaInfo.setShowUnfold(browseMediaInfo.isShowUnfold());
        uiMediaInfo.setUploadStatus(browseMediaInfo.getUploadStatus());
        uiMediaInfo.setStreamPath(browseMediaInfo.getStreamPath());
        uiMediaInfo.setAuthorId(browseMediaInfo.getAuthorId());
        uiMediaInfo.setFileSize(browseMediaInfo.getFileSize());
        uiMediaInfo.setFirstInYear(browseMediaInfo.isFirstInYear());
        uiMediaInfo.setReviewStatus(browseMediaInfo.getReviewStatus());
        uiMediaInfo.setAlbumType(browseMediaInfo.getAlbumType());
        uiMediaInfo.setOvenId(browseMediaInfo.getOvenId());
        uiMediaInfo.setDataType(browseMediaInfo.getDataType());
        return uiMediaInfo;
    }
}
