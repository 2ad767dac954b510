/*
 * Fills the list item shown when there are no albums: a fixed image and a button that sends
 * message 17 with no payload to the fragment. All setup is in initView, since the item reads no
 * bound data and setView is empty.
 */
package com.iqiyi.lemon.ui.albumshare.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;

public class AlbumShareNoAlbumView extends BaseRvItemView {

    private ImageView iv_btn;
    private ImageView imageView;

    public AlbumShareNoAlbumView(Context context, ViewGroup container) {
        super(context, container);
    }

    public AlbumShareNoAlbumView(BaseRvFragment fragment, ViewGroup container) {
        super(fragment, container);
    }

    @Override
    public void initView(Context context, View view) {

        iv_btn = view.findViewById(R.id.iv_btn);
        imageView = view.findViewById(R.id.imageView);

        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).topMargin = getPx(150);

        iv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().obtainMessage(17, null);
            }
        });
    }

    @Override
    public int attachLayoutId() {
        return R.layout.item_no_album;
    }

    @Override
    protected void setView() {}

    @Override
    protected String tag() {
        return "AlbumShareNoAlbumView";
    }
}
