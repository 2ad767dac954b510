/*
 * Hides the title bar and shows a ShareAlbumInfoEditView inside the fragment body when the view is
 * set up. The edit view is created once, on first use, and is shown only if it is not already
 * showing. attachData is empty, so this fragment adds no list items.
 */
package com.iqiyi.lemon.ui.albumshare.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.ui.album.view.ShareAlbumInfoEditView;

import java.util.ArrayList;

public class AlbumCreateFragment extends BaseRvFragment {
    private ShareAlbumInfoEditView shareAlbumInfoEditView;
    @Override
    protected void initView(View contentView, LayoutInflater inflater) {
        super.initView(contentView, inflater);
        hideTitleBar();
        showShareAlbumInfoEditView();
    }
    private void showShareAlbumInfoEditView() {
        // Passing this fragment lets the edit view reach it through getFragment.
        if(shareAlbumInfoEditView == null) {
            shareAlbumInfoEditView = new ShareAlbumInfoEditView(this, getBodyView());
        }
        if(shareAlbumInfoEditView.isShowing()) {
            return;
        }
        shareAlbumInfoEditView.show();
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> list) {
    }
}
