package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

/**
 * 动态消息列表标题Item
 */
public class FeedMessageTitleItemView extends BaseRvItemView {
    /**
     * Only the layout is supplied. The title is static, so initView and setView bind nothing.
     */
    public FeedMessageTitleItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedMessageTitleItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_message_list_title;
    }

    @Override
    protected void initView(Context context, View rootView) {

    }

    @Override
    protected void setView() {

    }

    @Override
    protected String tag() {
        return "FeedMessageTitleItemView";
    }
}
