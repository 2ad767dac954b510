/*
 * Placeholder row for the album feed list that inflates item_album_feed_blank. When the row is
 * bound to data, a tap is forwarded to the owning fragment as a feed-click message carrying that
 * data.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;

/**
 * Feed空白View
 */

public class AlbumFeedBlankItemView extends BaseRvItemView {

    protected View rl_view;

    public AlbumFeedBlankItemView(BaseRvFragment fragment, ViewGroup parentView) {
        super(fragment, parentView);
    }

    public AlbumFeedBlankItemView(Context context, ViewGroup parentView) {
        super(context, parentView);
    }

    @Override
    protected void initView(Context context, View view) {
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_album_feed_blank;
    }

    @Override
    protected void setView() {
        // The listener reads getData() when tapped rather than capturing it. Without data the
        // listener is removed, so a tap on an empty row sends no feed-click message instead of one
        // carrying null.
        if (getData() != null) {
            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notify the fragment that this feed item was clicked
                    getFragment().obtainMessage(Constant.REQUEST_CODE_FEED_CLICK, getData());
                }
            });
        } else {
            getView().setOnClickListener(null);
        }
    }
}
