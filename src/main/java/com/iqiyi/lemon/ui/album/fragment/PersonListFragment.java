/*
 * Fills a recycler list with the person albums cached in AlbumDataManager, one item per album in
 * cache order, under a title bar with the person-album heading and no right button.
 */
package com.iqiyi.lemon.ui.album.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class PersonListFragment extends BaseRvFragment {

    private TitleBarView titleBarView;
    private String title = "";

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> baseRvItemInfoList) {

        if (baseRvItemInfoList == null) {
            baseRvItemInfoList = new ArrayList<BaseRvItemInfo>();
        } else {
            // Refills the caller's list in place, so it is cleared first and a reload does not
            // duplicate albums.
            baseRvItemInfoList.clear();
        }
        List<UiAlbumInfo> uiAlbumInfos = AlbumDataManager.getInstance().getAllPersonAlbumsFromCache();
        if (uiAlbumInfos != null) {
            for(int i=0; i<uiAlbumInfos.size(); i = i+1) {
                // Each album is wrapped as one item with view type 10, and its UiAlbumInfo is the
                // item data.
                BaseRvItemInfo baseRvItemInfo = new BaseRvItemInfo(uiAlbumInfos.get(i), 10);
                baseRvItemInfoList.add(baseRvItemInfo);
            }
        }
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);

        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.show();
        titleBarView.setTitle("人物相册");
        // GONE hides the title bar's right button, so no icon or click handler is needed.
        titleBarView.setRightBtn(View.GONE, 0, null);
    }

}
