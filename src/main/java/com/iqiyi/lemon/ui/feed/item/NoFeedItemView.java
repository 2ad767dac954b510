/*
 * Shows the placeholder row for a feed list with no content. attachLayoutId supplies item_no_feed
 * as its layout. initView binds the image and two tip labels, moves the image down, and picks the
 * tip texts by the type of the hosting fragment. setView is empty, so everything this row shows is
 * fixed once in initView.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.feed.fragment.MyFavoritesListFragment;
import com.iqiyi.lemon.ui.feed.fragment.MyFeedListFragment;

public class NoFeedItemView extends BaseRvItemView {
    protected ImageView imageView;
    private TextView tv_noContentTips01;
    private TextView tv_noContentTips02;
    public NoFeedItemView(Context context, ViewGroup viewGroup) {
        super(context, viewGroup);
    }

    public NoFeedItemView(BaseRvFragment baseRvFragment, ViewGroup viewGroup) {
        super(baseRvFragment, viewGroup);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_no_feed;
    }

    @Override
    public void initView(Context context, View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.imageView);
        tv_noContentTips01 = (TextView) itemView.findViewById(R.id.tv_noContentTips01);
        tv_noContentTips02 = (TextView) itemView.findViewById(R.id.tv_noContentTips02);
        // The cast assumes the image's parent in item_no_feed is a RelativeLayout; any other
        // parent type throws ClassCastException here.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.topMargin = getPx(40.0F);
        // Only the published-feed and favorites fragments get their own texts, and only favorites
        // also swaps the image. Any other host keeps whatever text and image the layout defines.
        if (getFragment() instanceof MyFeedListFragment) {
            tv_noContentTips01.setText(R.string.my_publish_no_feed_tips01);
            tv_noContentTips02.setText(R.string.my_publish_no_feed_tips02);
        } else if (getFragment() instanceof MyFavoritesListFragment) {
            imageView.setImageResource(R.drawable.icon_album_no_favorite);
            tv_noContentTips01.setText(R.string.my_favorite_no_feed_tips01);
            tv_noContentTips02.setText(R.string.my_favorite_no_feed_tips02);
        }
    }

    /**
     * Left empty because the row carries no per-item data to bind.
     */
    @Override
    protected void setView() {

    }

    @Override
    protected String tag() {
        return "NoFeedItemView";
    }
}
