/*
 * Blank feed-list row that behaves exactly like FeedBlankItemView; both overrides only call the
 * parent's methods.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class FeedListBlankItemView extends FeedBlankItemView {
    public FeedListBlankItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    public FeedListBlankItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    @Override
    protected void initView(Context context, View view) {
        super.initView(context, view);
    }

    @Override
    protected void setView() {
        super.setView();
    }
}
