/*
 * Recycler row that shows only a fixed empty-content tip, using the feed-detail empty layout; it
 * binds no item data, so setView does nothing.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

/**
 * 空白View
 */
public class AlbumMemberWatchingEmptyView extends BaseRvItemView {
    public AlbumMemberWatchingEmptyView(BaseRvFragment parent, ViewGroup parentView) {
        super(parent, parentView);
    }

    public AlbumMemberWatchingEmptyView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(Context context, View rootView) {
        ((TextView) rootView.findViewById(R.id.feed_detail_empty_tip)).setText(R.string.empty_nothing);
    }

    @Override
    protected void setView() {
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_detail_empty;
    }

    @Override
    protected String tag() {
        return "FeedDetailEmptyView";
    }
}
