/*
 * Builds the list of albums the user can pick as a target and reports the choice through Callback.
 * attachData reads every album from LocalAlbumDataManager, drops the entry, person, hidden and
 * type-filtered albums, and copies each album's selected count from countMap. It then puts the
 * all-person album first. The setters for type, hidden album and count map only take effect on the
 * next attachData, which runs again each time the fragment is shown. A row click arrives in
 * obtainMessage as an adapter position, and the album at that position is passed to the callback.
 */
package com.iqiyi.lemon.ui.localalbum.selector.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalAlbumSelectListFragment extends BaseRvFragment {

    /**
     * Filter mode read by attachData; when it is 2, MY_GIF and VIDEO albums are left out of the
     * list.
     */
    private int type;
    /**
     * Id of one album to leave out of the list; ignored when StringUtil.isValid rejects it.
     */
    private String hideAlbumId;
    private ArrayList<UiAlbumInfo> albums;
    /**
     * Album id to selected count, copied onto each listed album; ids not in the map, or a null
     * map, give a count of 0.
     */
    private HashMap<String, Integer> countMap;

    private Callback callback;

    public interface Callback{
        void onSelectedAlbum(String albumId, String albumName);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void hideAlbumById(String albumId) {
        this.hideAlbumId = albumId;
    }

    public void setCountMap(HashMap<String, Integer> countMap) {
        this.countMap = countMap;
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> data) {
        // If the manager has no album list, the method returns at once, so the old rows stay and
        // updateView is not called.
        logDebug("attachData()");
        albums = LocalAlbumDataManager.getInstance().getAllAlbums();
        if (albums == null) {
            return;
        }

        // Rows are rebuilt from scratch on each call, so repeated calls from onHiddenChanged do
        // not pile up duplicates.
        if (data.size() > 0) {
            data.clear();
        }

        BaseRvItemInfo resultInfo;
        logDebug("onUpdated:albums.size() = " + albums.size());
        for (int i = 0; i < albums.size(); i++) {
            UiAlbumInfo albumInfo = albums.get(i);
            if (albumInfo == null) {
                continue;
            }
            switch (albums.get(i).getType()) {
                case GIF_ENTER:
                    //入口类型，直接跳过
                    break;
                case PERSON:
                    //不允许选择人物相册
                    break;
                default:
                    // The empty branch is the skip case: the album matches hideAlbumId, or type is
                    // 2 and the album is MY_GIF or VIDEO. Every other album is added.
                    if((StringUtil.isValid(hideAlbumId) && albumInfo.getId().equals(hideAlbumId))
                            || (getType() == 2 && (albumInfo.getType() == UiAlbumInfo.Type.MY_GIF || albumInfo.getType() == UiAlbumInfo.Type.VIDEO))) {
                    } else {
                        // The count is written onto the album object the manager returned, so each
                        // rebuild overwrites any earlier value with the current map entry.
                        if(countMap != null && countMap.containsKey(albumInfo.getId())) {
                            albumInfo.setSelectedCount(countMap.get(albumInfo.getId()));
                        } else {
                            albumInfo.setSelectedCount(0);
                        }

                        resultInfo = new BaseRvItemInfo(albumInfo, ItemViewType.VIEW_ALBUM_CHOOSE);
                        data.add(resultInfo);
                    }
            }
        }

        // Person albums were skipped in the loop and only this combined person album is offered.
        // Inserting it at index 0 places it above every other row, and it is not checked against
        // hideAlbumId or type.
        UiAlbumInfo personAlbum = LocalAlbumDataManager.getInstance().getAlbumByIdFromCache(LocalAlbumDataManager.getInstance().getAllPersonAlbumName());
        if (personAlbum != null) {
            if(countMap != null && countMap.containsKey(personAlbum.getId())) {
                personAlbum.setSelectedCount(countMap.get(personAlbum.getId()));
            } else {
                personAlbum.setSelectedCount(0);
            }

            data.add(0, new BaseRvItemInfo(personAlbum, ItemViewType.VIEW_ALBUM_CHOOSE));
        }

        updateView();
    }

    @Override
    protected String tag() {
        return "LocalAlbumSelectListFragment";
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void obtainMessage(int msg, Object object) {
        super.obtainMessage(msg, object);
        // Only item clicks are handled; the object is the Integer position posted by
        // AlbumListItemView.
        switch (msg) {
            case Constant.REQUEST_CODE_ITEM_CLICK:
                if (object != null) {
                    if (callback != null) {
                        // The position indexes the same info list that attachData filled, so every
                        // row's data is a UiAlbumInfo.
                        UiAlbumInfo albumInfo = (UiAlbumInfo)getInfos().get((Integer) object).getData();
                        callback.onSelectedAlbum(albumInfo.getId(), albumInfo.getName());
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater) {
        super.initView(view, layoutInflater);
        hideTitleBar();
        // Gives the list a fixed height of getPx(390f) instead of the layout's own height.
        getRecyclerView().getLayoutParams().height = getPx(390f);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilding on show picks up any new count map, hidden album or type set while the
        // fragment was hidden.
        if (!hidden) {
            attachData(getInfos());
        }
    }

    @Override
    protected boolean onBackPressed() {
        // Back reports a null id and name to the callback instead of an album, then returns true.
        callback.onSelectedAlbum(null, null);
        return true;
    }
}
