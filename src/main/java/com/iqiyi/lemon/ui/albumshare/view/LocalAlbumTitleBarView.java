package com.iqiyi.lemon.ui.albumshare.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.album.view.TitleBarView;

/**
 * A title bar that reuses the album-detail title-bar layout and otherwise keeps `TitleBarView`'s
 * behavior, with its own log tag.
 */
public class LocalAlbumTitleBarView extends TitleBarView {
    private TextView tv_title;

    public LocalAlbumTitleBarView(Context context, ViewGroup uiContainer) {
        super(context, uiContainer);
    }

    public LocalAlbumTitleBarView(BaseRvFragment fragment, ViewGroup uiContainer) {
        super(fragment, uiContainer);
    }

    @Override
    public int attachLayoutId() {
        return R.layout.layout_album_detail_titlebar;
    }

    @Override
    protected String tag() {
        return "LocalAlbumTitleBarView";
    }
}
