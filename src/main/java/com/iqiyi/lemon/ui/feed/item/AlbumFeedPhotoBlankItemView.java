/*
 * Blank photo row that only forwards its constructors to AlbumFeedBlankItemView, so it inflates
 * the same layout and sends the same feed-click message.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;

/**
 * Feed空白View
 */

public class AlbumFeedPhotoBlankItemView extends AlbumFeedBlankItemView {

    public AlbumFeedPhotoBlankItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public AlbumFeedPhotoBlankItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

}
