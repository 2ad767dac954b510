/*
 * Feed web browse-page data manager that passes its fragment, wbapid, feed id and album id
 * straight to its parent constructor.
 */
package com.iqiyi.lemon.ui.browsepage.manager.scene;

import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;

public class AlbumFeedWebBrowsePageDataManager extends FeedWebBrowsePageDataManager {
    public AlbumFeedWebBrowsePageDataManager(BaseMediaDetailFragmentV2 fragment, String wbapid, long feedId, int albumId) {
        super(fragment, wbapid, feedId, albumId);
    }
}
