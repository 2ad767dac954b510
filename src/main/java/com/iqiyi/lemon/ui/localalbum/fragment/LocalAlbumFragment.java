/*
 * Home list of local albums, rebuilt from LocalAlbumDataManager each time the fragment resumes.
 * attachData cancels any running album query. Without the album permission it shows a single
 * no-permission row and hides the create button; once permission is present after such a failure,
 * it restarts the media scan. Otherwise it starts a manager update whose callback can fire several
 * times. Each callback sorts albums into a person section and an album section and merges them
 * into the shared row list one row at a time. albumInfoDBQuery is the single live query, and
 * onStop and each new attachData cancel it.
 */
package com.iqiyi.lemon.ui.localalbum.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.service.mediascanner.MediaScannerService;
import com.iqiyi.lemon.service.mediascanner.query.AlbumInfoDBQuery;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.manager.LocalAlbumDataManager;
import com.iqiyi.lemon.ui.localalbum.utils.PicUtil;
import com.iqiyi.lemon.ui.localalbum.view.HomeSearchView;
import com.iqiyi.lemon.ui.sharedalbum.view.AlbumCreateBtnView;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

import java.util.ArrayList;

public class LocalAlbumFragment extends BaseRvFragment {

    private HomeSearchView homeSearchView;
    private boolean isFinish = false;
    private AlbumInfoDBQuery albumInfoDBQuery;
    private boolean hasCheckPermissionFailed = false;
    private AlbumCreateBtnView albumCreateBtnView;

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
        // Data is reloaded on every resume, not only the first. This way a permission granted
        // elsewhere, or albums changed elsewhere, show up on return.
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
    public void onStop() {
        super.onStop();
        if (albumInfoDBQuery != null) {
            logDebug("attachData:albumInfoDBQuery.cancel()");
            // Stops update callbacks while the fragment is not visible. onResume starts a fresh
            // query.
            albumInfoDBQuery.cancel();
        }
        if (homeSearchView != null) {
            homeSearchView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void attachData(final ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");
        if (albumInfoDBQuery != null) {
            logDebug("attachData:albumInfoDBQuery.cancel()");
            albumInfoDBQuery.cancel();
        }

        // The row list is replaced with one item here. A later successful load therefore starts
        // its merge against a one-row list.
        if(!PermissionService.getInstance().checkSystemPermission("Album")){
            // 权限获取失败
            infos.clear();
            infos.add(new BaseRvItemInfo(ItemViewType.VIEW_NO_PERMISSION));
            updateViewByPosition(infos.size() - 1);

            hideLoadingView();
            hideCreateBtn();
            hasCheckPermissionFailed = true;
            return ;
        }
        else if(hasCheckPermissionFailed){
            // Rescans only after an earlier denial. The flag is never cleared, so every later
            // attachData that has the permission also restarts the scan.
            MediaScannerService.getInstance().startScan();
        }

        // isFinish is reset for the new query and latched true by the first callback that reports
        // completion.
        isFinish = false;
        albumInfoDBQuery = LocalAlbumDataManager.getInstance().update(getActivity(), new LocalAlbumDataManager.IDataChangeCallback() {
            @Override
            public void onUpdated(boolean isFinished) {
                logDebug("onUpdated: isFinished = " + isFinished);

                ArrayList<UiAlbumInfo> albums = new ArrayList<>();
                ArrayList<UiAlbumInfo> tmp = LocalAlbumDataManager.getInstance().getAllAlbums();
                for (int i=0 ;i<tmp.size(); i++) {
                    albums.add((UiAlbumInfo) tmp.get(i).clone());
                }
                if (isFinished) {
                    isFinish = isFinished;
                }

                logDebug("onUpdated:albums = " + JsonUtil.toJsonStringForDebug(albums));

                ArrayList<BaseRvItemInfo> itemTemp = new ArrayList<>();

                logDebug("onUpdated:albums.size() = " + albums.size());

                ArrayList<BaseRvItemInfo> myAlbumsTemp = new ArrayList<>();
                ArrayList<BaseRvItemInfo> personAlbumsTemp = new ArrayList<>();

                BaseRvItemInfo personsAlbumItemInfo = new BaseRvItemInfo("人物", null, ItemViewType.VIEW_PERSON_ALBUM);
                BaseRvItemInfo myAlbumsItemInfo = new BaseRvItemInfo("相册", null, ItemViewType.VIEW_MY_ALBUM);

                for (int i=0; i<albums.size(); i++) {
                    UiAlbumInfo info = albums.get(i);
                    if (info == null) {
                        continue;
                    }
                    // GIF_ENTER albums are dropped. PERSON albums become heads in the person
                    // section, with at most ten kept. Every other type becomes a waterfall row in
                    // the album section.
                    switch (albums.get(i).getType()) {
                        case GIF_ENTER:{
                            // 不显示embedgif入口
                            break;
                        }
                        case PERSON:{
                            if(personAlbumsTemp.size() < 10) {
                                personAlbumsTemp.add(new BaseRvItemInfo(info, ItemViewType.VIEW_PERSON_ALBUM_HEAD));
                            }else{
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("showRightBtn", true);
                            }
                            break;
                        }
                        default: {
                            myAlbumsTemp.add(new BaseRvItemInfo(info, ItemViewType.VIEW_WATERFALL));
                            break;
                        }
                    }
                }

                personsAlbumItemInfo.setData(personAlbumsTemp);
                myAlbumsItemInfo.setData(myAlbumsTemp);
                // The person section is added only when it has heads. The album section is always
                // added, so itemTemp holds one or two rows.
                if(personAlbumsTemp.size() > 0) {
                    itemTemp.add(personsAlbumItemInfo);
                }
                itemTemp.add(myAlbumsItemInfo);


                logDebug("onUpdated:personAlbumsTemp() = " + personAlbumsTemp.size());
                logDebug("onUpdated:myAlbumsTemp() = " + myAlbumsTemp.size());
                logDebug("onUpdated:itemTemp() = " + itemTemp.size());

                // Merges into the live list instead of replacing it. Extra trailing rows are
                // removed first, rows that differ are replaced, and missing rows are appended.
                // Example: infos holds person, album and no-more (3 rows) while itemTemp holds
                // only album (1 row). Rows 2 and 1 are removed, then row 0 is replaced because its
                // JSON differs.
                if (infos.size() > itemTemp.size()) {
                    for (int i = infos.size() - 1; i >= itemTemp.size(); i--) {
                        infos.remove(i);
                    }
                    updateView();
                }

                for (int i = 0; i < infos.size(); i++) {
                    // Equality is decided by the serialized JSON content. An unchanged row keeps
                    // its view and is not refreshed.
                    if (!JsonUtil.toJsonString(infos.get(i)).equals(JsonUtil.toJsonString(itemTemp.get(i)))) {
                        infos.set(i, itemTemp.get(i));
                        updateViewByPosition(i);
                    }
                }

                if (infos.size() < itemTemp.size()) {
                    for (int i = infos.size(); i < itemTemp.size(); i++) {
                        infos.add(itemTemp.get(i));
                        updateViewByPosition(i);
                    }
                }

                // Adds the end marker once loading has finished, unless it is already last. infos
                // is never empty here, because after the merge it has as many rows as itemTemp,
                // which always holds the album row.
                if (isFinish && infos.get(infos.size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE) {
                    infos.add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
                    updateViewByPosition(infos.size() - 1);
                }

                if (homeSearchView != null) {
                    homeSearchView.startAnimation(true);
                }

                // Runs on every callback, so the loading view goes away with the first partial
                // result.
                hideLoadingView();
                showCreateBtn();
            }

        });
    }

    @Override
    protected void initView(View fragmentView, LayoutInflater inflater) {
        super.initView(fragmentView, inflater);
        homeSearchView = new HomeSearchView(LocalAlbumFragment.this, getTitleView());
        homeSearchView.show();

        showLoadingView();
        setAutoRefresh(false);
    }

    @Override
    protected String tag() {
        return "LocalAlbumFragment";
    }

    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);
        if (what == Constant.REQUEST_CODE_FACE_RANGE_TEST) {
            try {
                // The payload is parsed as a float scale. A null or non-numeric payload throws,
                // and the exception is only printed, so the scale stays unchanged and no redraw
                // happens.
                PicUtil.setFaceRangeScale(Float.parseFloat(obj.toString()));
                updateView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (what == Constant.REQUEST_CODE_CREATE_ALBUM_CLICK) {
            startActivity(SchemeUtil.getAlbumCreateScheme(0));
        }
    }

    /**
     * The button view is built on first use and then reused. The isShowing checks keep show and
     * dismiss from being called twice in a row.
     */
    private void showCreateBtn(){
        if(albumCreateBtnView == null){
            albumCreateBtnView = new AlbumCreateBtnView(this, getBodyView());
        }

        if(!albumCreateBtnView.isShowing()) {
            albumCreateBtnView.show();
        }
    }

    private void hideCreateBtn(){
        if(albumCreateBtnView != null && albumCreateBtnView.isShowing()){
            albumCreateBtnView.dismiss();
        }
    }
}
