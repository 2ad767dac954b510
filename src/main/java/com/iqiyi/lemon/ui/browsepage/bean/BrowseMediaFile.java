/*
 * Pairs a browse media type with the media item it describes; both public fields are set by the
 * constructor as given, without checks.
 */
package com.iqiyi.lemon.ui.browsepage.bean;

import com.iqiyi.lemon.ui.browsepage.fragment.framework.BaseMediaDetailFragmentV2;

public class BrowseMediaFile {
    public BaseMediaDetailFragmentV2.BrowseMediaType mediaType;
    public BrowseMediaInfo mediaItem;


    public BrowseMediaFile(BaseMediaDetailFragmentV2.BrowseMediaType mediaType, BrowseMediaInfo mediaItem) {
        this.mediaType = mediaType;
        this.mediaItem = mediaItem;
    }


}
