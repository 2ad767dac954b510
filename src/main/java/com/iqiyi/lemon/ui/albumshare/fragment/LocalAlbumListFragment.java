/*
 * Lists local albums with how many files are selected in each, and reports the tapped album
 * through Callback. Items are rebuilt from AlbumDataManager whenever the fragment becomes visible,
 * and counts come from the countMap its host shares and keeps updated. The all-person album is
 * looked up separately and placed first.
 */
package com.iqiyi.lemon.ui.albumshare.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class LocalAlbumListFragment extends BaseRvFragment {

    private Callback callback;

    private ArrayList<UiAlbumInfo> albums;
    /**
     * Owned and filled by the host fragment; this class only reads it. When it is null, every
     * album shows zero.
     */
    private HashMap<String, Integer> countMap;

    public void setCountMap(HashMap<String, Integer> countMap) {
        this.countMap = countMap;
    }

    @Override
    protected String tag() {
        return "LocalAlbumListFragment";
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");
        albums = AlbumDataManager.getInstance().getAllAlbums();
        // If the manager has no albums, the current items are left untouched and the view is not
        // updated.
        if (albums == null) {
            return;
        }
        if (infos.size() > 0) {
            infos.clear();
        }
        logDebug("onUpdated:albums.size() = " + albums.size());
        for (int index = 0; index < albums.size(); index++) {
            UiAlbumInfo uiAlbumInfo = albums.get(index);
            if (uiAlbumInfo != null) {
                // GIF_ENTER and PERSON albums are left out. Every other album gets its count from
                // countMap or 0: with {A:2}, album A shows 2 and album B shows 0.
                switch (albums.get(index).getType()) {
                    case GIF_ENTER:
                    case PERSON:
                        break;
                    default:
                        if (countMap != null && countMap.containsKey(uiAlbumInfo.getId())) {
                            uiAlbumInfo.setSelectedCount(countMap.get(uiAlbumInfo.getId()));
                        } else {
                            uiAlbumInfo.setSelectedCount(0);
                        }
                        infos.add(new BaseRvItemInfo(uiAlbumInfo, 34));
                        break;
                }
            }
        }
        // The all-person album is fetched from the cache by its name and inserted at position 0,
        // ahead of the regular albums.
        UiAlbumInfo personPhoto = AlbumDataManager.getInstance().getAlbumByIdFromCache(AlbumDataManager.getInstance().
                getAllPersonAlbumName());
        if (personPhoto != null) {
            if (countMap != null && countMap.containsKey(personPhoto.getId())) {
                personPhoto.setSelectedCount(countMap.get(personPhoto.getId()));
            } else {
                personPhoto.setSelectedCount(0);
            }
            infos.add(0, new BaseRvItemInfo(personPhoto, 34));
        }

        updateView();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void obtainMessage(int requestCode, Object object) {
        super.obtainMessage(requestCode, object);
        switch (requestCode) {
            // item click
            case 16:
                if (object != null && callback != null) {
                    // The message object is the clicked item's position in the current items.
                    BaseRvItemInfo baseRvItemInfo = getInfos().get((Integer) object);
                    UiAlbumInfo uiAlbumInfo = (UiAlbumInfo) baseRvItemInfo.getData();
                    callback.onSelectedAlbum(uiAlbumInfo.getId(), uiAlbumInfo.getName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);
        hideTitleBar();
        // The title bar is hidden and the list is given a fixed height of 390 converted by getPx,
        // so it drops down as a panel rather than filling the screen.
        getRecyclerView().getLayoutParams().height = getPx(390);
    }

    private void getPersonAlbum() {
        AlbumDataManager.getInstance().getPersonAlbumInfo(getActivity(), new AlbumDataManager.IDataChangeCallback() {
            @Override
            public void onUpdated(boolean isTag) {
                final UiAlbumInfo personPhoto = AlbumDataManager.getInstance().getAlbumByIdFromCache(AlbumDataManager.getInstance().
                        getAllPersonAlbumName());
                if (personPhoto != null) {
                    getInfos().add(0, new BaseRvItemInfo(personPhoto, 34));
                }
                updateView();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Rebuilding on every show makes the counts match the host's latest selection.
            attachData(getInfos());
        }
    }

    public interface Callback {
        void onSelectedAlbum(String albumId, String albumName);
    }

}
