/*
 * Empty-state row that inflates item_album_no_feed, hides its button, and shows the mine_no_feed
 * text when its fragment is a MyFeedListFragment. All of this setup happens once in initView.
 * setView is empty, so the row never changes with bound data.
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
import com.iqiyi.lemon.ui.feed.fragment.MyFeedListFragment;
import com.iqiyi.lemon.utils.DensityUtil;

public class NoAlbumFeedItemView extends BaseRvItemView {
    protected ImageView imageView;
    protected TextView textView;
    protected ImageView iv_btn;

    public NoAlbumFeedItemView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public NoAlbumFeedItemView(BaseRvFragment rvFragment, ViewGroup parent) {
        super(rvFragment, parent);
    }

    @Override
    public void initView(Context context, View view) {
        imageView = view.findViewById(R.id.imageView);
        textView = view.findViewById(R.id.textView);
        iv_btn = view.findViewById(R.id.iv_btn);
        iv_btn.setVisibility(View.GONE);
        // Other host fragments keep the layout's default text.
        if (getFragment() instanceof MyFeedListFragment) {
            textView.setText(R.string.mine_no_feed);
        }
        // Edits the image's existing params in place to set a 100 dp top margin. The cast requires
        // the image's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.topMargin = DensityUtil.dip2px(getContext(), 100);
    }

    @Override
    protected void setView() {

    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_album_no_feed;
    }

    @Override
    protected String tag() {
        return "NoAlbumFeedItemView";
    }
}
