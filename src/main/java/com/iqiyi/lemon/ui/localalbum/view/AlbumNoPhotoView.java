/*
 * Empty-album tip that reuses the image-and-text layout of BaseTipsView and, on each show, removes
 * any click action from its root before making it visible.
 */
package com.iqiyi.lemon.ui.localalbum.view;

import android.content.Context;
import android.view.ViewGroup;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;

public class AlbumNoPhotoView extends BaseTipsView {

    public AlbumNoPhotoView(Context ctx, ViewGroup parent) {
        super(ctx, parent);
    }

    public AlbumNoPhotoView(BaseRvFragment fragment, ViewGroup parent) {
        super(fragment, parent);
    }

    @Override
    public void show() {
        getView().setOnClickListener(null);
        super.show();
    }

    @Override
    protected String tag() {
        return "AlbumNoPhotoView";
    }

}
