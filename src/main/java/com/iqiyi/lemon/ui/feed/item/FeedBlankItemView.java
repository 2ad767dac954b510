/*
 * Blank spacer row for feed lists that inflates item_feed_blank and keeps its rl_view child in a
 * protected field. Binding changes nothing and no click listener is set, so the row looks the same
 * for any data.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

/**
 * Feed空白View
 */

public class FeedBlankItemView extends BaseRvItemView {

    protected View rl_view;

    public FeedBlankItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public FeedBlankItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(Context context, View view) {
        rl_view = view.findViewById(R.id.rl_view);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_blank;
    }

    @Override
    protected void setView() {
    }

}
