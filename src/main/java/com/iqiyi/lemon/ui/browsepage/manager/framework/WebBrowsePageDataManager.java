/*
 * Abstract base for browse managers over web media; it adds nothing to the base class and passes
 * its arguments straight through.
 */
package com.iqiyi.lemon.ui.browsepage.manager.framework;

import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;

public abstract class WebBrowsePageDataManager extends BaseBrowsePageDataManager {
    public WebBrowsePageDataManager(BaseMediaDetailFragmentV2 mediaDetailFragment, String initAlbumId, long initFeedId, int initPosition) {
        super(mediaDetailFragment, initAlbumId, initFeedId, initPosition);
    }
}
