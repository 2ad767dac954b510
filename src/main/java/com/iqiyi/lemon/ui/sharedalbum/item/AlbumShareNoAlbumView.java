/*
 * Shows the empty state when there is no album: an image placed 150 units from the top and a
 * create button. initView hides the button, and nothing in this class shows it again. Its listener
 * would post REQUEST_CODE_CREATE_ALBUM_CLICK to the fragment. setView does nothing because the
 * item has no data.
 */
package com.iqiyi.lemon.ui.sharedalbum.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemView;
import com.iqiyi.lemon.ui.localalbum.Constant;

public class AlbumShareNoAlbumView extends BaseRvItemView {
    private ImageView iv_btn;
    private ImageView imageView;
    public AlbumShareNoAlbumView(Context context, ViewGroup parent) {
        super(context, parent);
    }
    public AlbumShareNoAlbumView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment,parent);
    }
    @Override
    public void initView(Context context, View convertView) {
        iv_btn = (ImageView)convertView.findViewById(R.id.iv_btn);
        imageView = (ImageView)convertView.findViewById(R.id.imageView);
        ((RelativeLayout.LayoutParams)imageView.getLayoutParams()).topMargin = getPx(150);
        // The button is hidden before its listener is attached. The listener fires only if the
        // button becomes visible.
        iv_btn.setVisibility(View.GONE);
        iv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragment().obtainMessage(Constant.REQUEST_CODE_CREATE_ALBUM_CLICK,null);
            }
        });
    }

    @Override
    protected void setView() {
        //do nothing
    }
    @Override
    public int attachLayoutId() {
        return R.layout.item_no_album;
    }

    @Override
    protected String tag() {
        return "AlbumShareNoAlbumView";
    }
}
