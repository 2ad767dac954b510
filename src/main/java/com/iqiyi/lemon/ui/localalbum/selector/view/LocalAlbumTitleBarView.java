/*
 * Title bar for the album selector that only supplies its own layout resource and log tag, leaving
 * inflation and behaviour to TitleBarView.
 */
package com.iqiyi.lemon.ui.localalbum.selector.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;

public class LocalAlbumTitleBarView extends TitleBarView {

    private TextView tv_title;

    public LocalAlbumTitleBarView(Context context, ViewGroup parent) {
        super(context, parent);
    }

    public LocalAlbumTitleBarView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public int attachLayoutId() {
        // Reuses the album detail title bar layout rather than a selector-specific one.
        return R.layout.layout_album_detail_titlebar;
    }

    @Override
    protected String tag() {
        return "LocalAlbumTitleBarView";
    }
}
