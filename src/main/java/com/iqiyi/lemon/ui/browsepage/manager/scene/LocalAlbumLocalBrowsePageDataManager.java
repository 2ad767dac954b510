/*
 * Local album browser that passes the album id and last photo id to the base with a null fragment
 * and album string, and builds no data itself.
 */
package com.iqiyi.lemon.ui.browsepage.manager.scene;

import com.iqiyi.lemon.ui.browsepage.manager.framework.LocalBrowsePageDataManager;

/**
 * 相册使用本地数据进行浏览
 */
public class LocalAlbumLocalBrowsePageDataManager extends LocalBrowsePageDataManager {

    public LocalAlbumLocalBrowsePageDataManager(long albumId, long prevFeedId, int lastPhotoId) {
        super(null, null, albumId, lastPhotoId);
    }

    @Override
    protected void initData() {

    }
}
