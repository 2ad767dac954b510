/*
 * Draws a blank separator strip in a feed list, with its color and height taken from a Bundle
 * supplied as the item's data. initView finds the single inner view once, and setView restyles it
 * on each bind.
 */
package com.iqiyi.lemon.ui.feed.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class FeedSeparatorItemView extends BaseRvItemView {
    private View view;

    public FeedSeparatorItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public FeedSeparatorItemView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.item_feed_separator;
    }

    @Override
    protected void initView(Context context, View view) {
        this.view = view.findViewById(R.id.view);
    }

    @Override
    protected void setView() {
        // The Bundle supplies int values under "color" and "height" (height in pixels), and a
        // missing key reads as 0. Null data falls back to the colorF9 resource and 15 dp. The
        // height is written into the view's existing params object, which has to be RelativeLayout
        // params for the cast to succeed.
        if (getData() != null) {
            Bundle info = (Bundle) getData();
            view.setBackgroundColor(info.getInt("color"));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.height = info.getInt("height");
        } else {
            view.setBackgroundColor( getContext().getResources().getColor(R.color.colorF9));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.height = dip2px(15);
        }
    }
}
