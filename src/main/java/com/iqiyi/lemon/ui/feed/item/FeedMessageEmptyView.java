/*
 * Empty-state row for the feed message list; it only supplies the item_feed_message_list_empty
 * layout, and initView and setView do nothing.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

/**
 * 动态消息列表空布局Item
 */
public class FeedMessageEmptyView extends BaseRvItemView {
    public FeedMessageEmptyView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedMessageEmptyView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_message_list_empty;
    }

    @Override
    protected void initView(Context context, View rootView) {

    }

    @Override
    protected void setView() {

    }

    @Override
    protected String tag() {
        return "FeedMessageEmptyView";
    }
}
