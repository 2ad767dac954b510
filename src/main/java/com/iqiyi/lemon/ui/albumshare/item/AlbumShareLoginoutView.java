/*
 * Fills a list item with a fixed image and a button; the button sends message 17 with no payload
 * to the fragment. Nothing depends on bound data, so all setup happens in initView and setView
 * does nothing.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.RoundImageView;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class AlbumShareLoginoutView extends BaseRvItemView {

    private RelativeLayout rl_btn;
    private RoundImageView iv_btnBg;
    private ImageView imageView;

    public AlbumShareLoginoutView(Context context, ViewGroup container) {
        super(context, container);
    }

    public AlbumShareLoginoutView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public void initView(Context context, View view) {

        rl_btn = view.findViewById(R.id.rl_btn);
        iv_btnBg = view.findViewById(R.id.iv_btnBg);
        imageView = view.findViewById(R.id.imageView);

        // Rounds the button background and pushes the image down by getPx(150).
        iv_btnBg.setRadius(getPx(20));
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).topMargin = getPx(150);

        rl_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends message 17 with no payload; AlbumShareNoAlbumView sends the same message.
                getFragment().obtainMessage(17, null);
            }
        });
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_loginout;
    }

    @Override
    protected void setView() {}

    @Override
    protected String tag() {
        return "AlbumShareLoginoutView";
    }
}
