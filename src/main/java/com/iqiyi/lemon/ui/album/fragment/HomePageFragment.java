/*
 * Builds the album home list: a people section and an albums section, rebuilt from
 * AlbumDataManager on every resume. attachData cancels any earlier query. Without the "Album"
 * permission it shows a single placeholder item; otherwise it starts an update whose callback may
 * run several times. Each callback builds a fresh section list and merges it into the live list
 * position by position, so only changed rows are redrawn. After an update reports finish, an end
 * marker of view type 29 is appended. Message 15 changes the face crop scale and redraws.
 */
package com.iqiyi.lemon.ui.album.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.mediascanner.query.AlbumInfoDBQuery;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.manager.AlbumDataManager;
import com.iqiyi.lemon.ui.album.manager.BitmapCache;
import com.iqiyi.lemon.ui.album.utils.PicUtil;
import com.iqiyi.lemon.ui.album.view.HomeSearchView;
import com.iqiyi.lemon.utils.JsonUtil;

import java.util.ArrayList;

/**
 * 档案室首页
 */
public class HomePageFragment extends BaseRvFragment {

    private HomeSearchView homeSearchView;
    private AlbumInfoDBQuery albumInfoDBQuery;
    /**
     * Reset to false at each attachData and set by the first callback that reports finish; later
     * callbacks of the same query cannot clear it.
     */
    private boolean isFinish = false;
    /**
     * Nothing here clears it, so once a check has failed, every later attachData with the
     * permission granted starts a media scan.
     */
    private boolean hasCheckPermissionFailed = false;

    public HomePageFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (homeSearchView != null) {
            homeSearchView.onResume();
        }
        // Reloading on every resume is what refreshes the list after the user grants the
        // permission elsewhere and comes back.
        attachData(getInfos());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (homeSearchView != null) {
            homeSearchView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BitmapCache.getInstance().release();
    }

    @Override
    protected void attachData(final ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");

        // The earlier query is cancelled before a new one replaces it in the field.
        if (albumInfoDBQuery != null) {
            logDebug("attachData:albumInfoDBQuery.cancel()");
            albumInfoDBQuery.cancel();
        }

        //检查是否有存储权限
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            // The whole list becomes one item of view type 31, and only its position is refreshed;
            // the loading view is hidden because no query will run.
            infos.clear();
            infos.add(new BaseRvItemInfo(31));
            updateViewByPosition(infos.size() - 1);
            hideLoadingView();
            hasCheckPermissionFailed = true;
            return;
        }
        if (hasCheckPermissionFailed) {
            MediaScannerService.getInstance().startScan();
        }

        isFinish = false;
        albumInfoDBQuery = AlbumDataManager.getInstance().update(getActivity(), new AlbumDataManager.IDataChangeCallback() {
            @Override
            public void onUpdated(boolean finish) {
                logDebug("onUpdated: isFinished = " + finish);

                ArrayList<UiAlbumInfo> albums = AlbumDataManager.getInstance().getAllAlbums();
                // A null album list leaves the rows and the loading view untouched until a later
                // callback.
                if (albums == null) {
                    logDebug("onUpdated: albums == null");
                    return;
                }
                if (finish) {
                    isFinish = finish;
                }

                ArrayList<BaseRvItemInfo> itemTemp = new ArrayList<>();
                logDebug("onUpdated:albums.size() = " + albums.size());

                ArrayList<BaseRvItemInfo> myAlbumsTemp = new ArrayList<>();
                ArrayList<BaseRvItemInfo> personAlbumsTemp = new ArrayList<>();

                BaseRvItemInfo personAlbumsTitleTemp = new BaseRvItemInfo("人物", null, 17);

                BaseRvItemInfo myAlbumsTitleTemp = new BaseRvItemInfo("相册", null, 16);

                // GIF_ENTER albums are skipped, PERSON albums are capped at 10 rows and all others
                // go to the albums section. With 13 person albums, the first 10 are listed and
                // each of the 3 extra ones sets "showRightBtn" on the people header.
                for (int i = 0; i < albums.size(); i++) {
                    UiAlbumInfo tmp = albums.get(i);
                    if (tmp == null) {
                        continue;
                    }
                    switch (albums.get(i).getType()) {
                        case GIF_ENTER:
                            break;
                        case PERSON:
                            if (personAlbumsTemp.size() < 10) {
                                personAlbumsTemp.add(new BaseRvItemInfo(tmp, 18));
                            } else {
                                personAlbumsTitleTemp.setParams("showRightBtn");
                            }
                            break;
                        default:
                            myAlbumsTemp.add(new BaseRvItemInfo(tmp, 2));
                            break;
                    }
                }

                personAlbumsTitleTemp.setData(personAlbumsTemp);
                myAlbumsTitleTemp.setData(myAlbumsTemp);
                // The albums header is always added, so itemTemp holds 1 or 2 items and the live
                // list is never empty below.
                if (personAlbumsTemp.size() > 0) {
                    itemTemp.add(personAlbumsTitleTemp);
                }
                itemTemp.add(myAlbumsTitleTemp);
                logDebug("onUpdated:personAlbumsTemp() = " + personAlbumsTemp.size());
                logDebug("onUpdated:myAlbumsTemp() = " + myAlbumsTemp.size());
                logDebug("onUpdated:itemTemp() = " + itemTemp.size());

                //看infos中是否有多余的项，有则删除
                if (infos.size() > itemTemp.size()) {
                    for (int i = infos.size() - 1; i >= itemTemp.size(); i--) {
                        infos.remove(i);
                    }
                }

                //判断itemTemp中哪些项发生了改变
                for (int i = 0; i < infos.size(); i++) {
                    // Rows are compared by their JSON form, so an unchanged section keeps its row
                    // and is not redrawn; a placeholder of type 31 at index 0 differs and is
                    // replaced.
                    String infoStr = JsonUtil.toJsonString(infos.get(i));
                    String itemTempStr = JsonUtil.toJsonString(itemTemp.get(i));
                    if (!infoStr.equals(itemTempStr)) {
                        infos.set(i, itemTemp.get(i));
                        updateViewByPosition(i);
                    }
                }
                //看itemtemp中是否有比infos多的项，有则添加
                if (infos.size() < itemTemp.size()) {
                    for (int i = infos.size(); i < itemTemp.size(); i++) {
                        infos.add(itemTemp.get(i));
                        updateViewByPosition(i);
                    }
                }

                // Checking the last view type keeps the end marker from being appended twice when
                // several finished callbacks arrive.
                if (isFinish && infos.get(infos.size() - 1).getViewType() != 29) {
                    infos.add(new BaseRvItemInfo(29));
                    updateViewByPosition(infos.size() - 1);
                }
                if (homeSearchView != null) {
                    homeSearchView.startAnimation(true);
                }

                hideLoadingView();
            }
        });
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        super.initView(view, inflater);

        homeSearchView = new HomeSearchView(this, getTitleView());
        homeSearchView.show();
        showLoadingView();
        setAutoRefresh(false);
    }


    @Override
    public void obtainMessage(int what, Object object) {
        super.obtainMessage(what, object);

        switch (what) {
            case 15:
                try {
                    // A null or non-numeric payload throws inside the try, so the scale keeps its
                    // old value and nothing is redrawn.
                    float factor = Float.parseFloat(object.toString());
                    PicUtil.setFaceRangeScale(factor);
                    updateView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String tag() {
        return "HomePageFragment";
    }
}
