/*
 * End-of-feed row for album feeds that only passes its constructors through to FeedFootItemView,
 * so its layout and behaviour are the parent's.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;

/**
 * Feed已读完View
 */

public class AlbumFeedFootItemView extends FeedFootItemView {

    public AlbumFeedFootItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public AlbumFeedFootItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

}
