/*
 * Album-detail pull-to-refresh header that keeps every behavior of UiRefreshHeader and differs
 * only by returning layout_album_detail_refresh_header as its layout.
 */
package com.iqiyi.lemon.ui.feed.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.UiRefreshHeader;

public class AlbumDetailRefreshHeader extends UiRefreshHeader {
    public AlbumDetailRefreshHeader(Context context) {
        super(context);
    }

    public AlbumDetailRefreshHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.layout_album_detail_refresh_header;
    }
}
