/*
 * Empty-state row for the feed detail list that only inflates item_feed_detail_empty. It does no
 * view lookups, binding or click handling, so what it shows comes from that layout alone and stays
 * the same for any data.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class FeedDetailEmptyView extends BaseRvItemView {

    public FeedDetailEmptyView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public FeedDetailEmptyView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_detail_empty;
    }

    @Override
    protected void initView(Context context, View view) {

    }

    @Override
    protected void setView() {

    }

    @Override
    protected String tag() {
        return "FeedDetailEmptyView";
    }
}
