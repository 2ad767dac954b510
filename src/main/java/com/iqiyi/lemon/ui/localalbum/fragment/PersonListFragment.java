/*
 * Lists every person album held in LocalAlbumDataManager's cache as person rows under a fixed
 * title bar.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class PersonListFragment extends BaseRvFragment {

    private TitleBarView titleBarView;

    @Override
    protected void initView(View fragmentView, LayoutInflater inflater) {
        super.initView(fragmentView, inflater);

        titleBarView = new TitleBarView(this, getTitleView());
        titleBarView.show();
        titleBarView.setTitle("人物相册");
        titleBarView.setRightBtn(8, 0, null);
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        if(infos == null){
            infos = new ArrayList<>();
        }
        else {
            // An existing list is cleared first so that repeated calls do not stack rows.
            infos.clear();
        }

        List<UiAlbumInfo> personAlbums = LocalAlbumDataManager.getInstance().getAllPersonAlbumsFromCache();
        // A null cache result adds nothing. Otherwise rows keep the cache's order.
        if(personAlbums != null) {
            for (int i = 0; i < personAlbums.size(); i++) {
                infos.add(new BaseRvItemInfo(personAlbums.get(i), ItemViewType.VIEW_PERSON));
            }
        }
    }
}
