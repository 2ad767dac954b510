/*
 * Shows the user's shared albums in a pull-to-refresh list, or a single placeholder row when the
 * user is logged out, lacks the album permission, is offline, or loading fails. Each resume calls
 * attachData, which shows the login row or runs onPullDown. onPullDown fetches all albums from the
 * server, refreshData rebuilds rows from the cache, and then each album is fetched again by id,
 * with the list redrawn as each reply lands. The isAutoRefresh flag is set on resume and cleared
 * by a user pull, and it decides whether replies end the header refresh. Clicks from rows and the
 * create button arrive through obtainMessage.
 */
package com.iqiyi.lemon.ui.sharedalbum.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.localalbum.AlbumConfig;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.ui.sharedalbum.view.AlbumCreateBtnView;
import com.iqiyi.lemon.ui.sharedalbum.view.InviteView;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

import java.util.ArrayList;

public class SharedAlbumFragment extends BaseRvFragment {

    /**
     * Last album list read from the cache by refreshData; it stays null until the first successful
     * server load, and the callbacks read it only after refreshData has set it.
     */
    private ArrayList<UiAlbumInfo> albums;
    private AlbumCreateBtnView albumCreateBtnView;
    private InviteView inviteView;
    /**
     * True when loading was started by attachData and false after a user pull, so the success
     * callbacks end the header refresh animation only for user pulls.
     */
    private boolean isAutoRefresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list passed is getInfos() itself, so the null check in attachData trips only if the
        // base class returns null.
        attachData(getInfos());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");
        isAutoRefresh = true;
        if (infos == null) {
            logDebug("attachData: infos = null");
            return;
        }
        // A lone error row left by a previous attempt is removed first, so refreshData's
        // positional diff does not compare the albums against it.
        if (getInfos().size() == 1 && (getInfos().get(0).getViewType() == ItemViewType.VIEW_NO_NETWORK || getInfos().get(0).getViewType() == ItemViewType.VIEW_LOAD_ERROR)) {
            getInfos().clear();
            updateView();
        }

        // When logged out, rows and the cached albums are dropped, only the login prompt row is
        // shown, and pulling down is disabled.
        if (!PassportService.getInstance().isLogin()) {
            getInfos().clear();
            SharedAlbumDataManager.getInstance().clear();
            hideLoadingView();
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_ALBUM_SHARE_NO_LOGIN));
            updateView();
            hideCreateBtn();
            getRecyclerView().setCanPullDown(false);
        } else {
            onPullDown();
        }
    }

    /**
     * 下拉刷新
     */
    private void onPullDown() {
        // Checks run in order: album permission, then NetstateService, then NetworkUtil; if
        // NetworkUtil reports the network disabled, no request is made.
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            getInfos().clear();
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_PERMISSION));
            updateView();
            hideLoadingView();
            hideCreateBtn();
            getRecyclerView().setCanPullDown(false);
            getRecyclerView().setCanPullUp(false);
            return;
        }

        // Offline, the list is redrawn empty, and then a single no-network row is added with pulls
        // disabled both ways; tapping that row retries through obtainMessage.
        if (!NetstateService.hasNetwork()) {
            getInfos().clear();
            updateView();
            getRecyclerView().onHeaderRefreshComplete();
            hideLoadingView();
            getRecyclerView().setCanPullDown(false);
            getRecyclerView().setCanPullUp(false);
            getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_NO_NETWORK));
            hideCreateBtn();
            updateView();
            return;
        }

        if (NetworkUtil.checkNetwokEnable(getActivity())) {
            // 从服务器加载云相册数据
            SharedAlbumDataManager.getInstance().getAllAlbumsFromServer(this, new SharedAlbumDataManager.AlbumShareCallback() {
                @Override
                public void onFinish(boolean isSuccess, Object data) {
                    hideLoadingView();
                    if (isSuccess && data != null) {
                        refreshData();
                        // With zero albums, refreshData has already shown the guide row and no
                        // per-album callbacks follow, so a user pull must end its header refresh
                        // here.
                        if (albums.size() == 0 && !isAutoRefresh) {
                            getRecyclerView().onHeaderRefreshComplete();
                        }
                        // Each album is then requested by id, and every successful reply re-runs
                        // refreshData over the whole cache; with 3 albums, the list is diffed up
                        // to 3 more times.
                        for (int i = 0; i < albums.size(); i++) {
                            SharedAlbumDataManager.getInstance().getAlbumByIdFromServer(SharedAlbumFragment.this, albums.get(i).getId(), new SharedAlbumDataManager.AlbumShareCallback() {
                                @Override
                                public void onFinish(boolean isSuccess, Object data) {
                                    if (isSuccess) {
                                        refreshData();
                                    }
                                    if (!isAutoRefresh) {
                                        getRecyclerView().onHeaderRefreshComplete();
                                    }
                                }
                            });
                        }
                    } else {
                        // On failure with an empty list, a tappable load-error row is shown; if
                        // rows are already shown they stay, and only a toast appears.
                        if (getInfos().size() == 0) {
                            getRecyclerView().onHeaderRefreshComplete();
                            if(getInfos().size() == 0)
                            {
                                hideLoadingView();
                                getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_LOAD_ERROR));
                                updateView();
                            }
                        } else {
                            getRecyclerView().onHeaderRefreshComplete();
                            if (getContext() != null) {
                                showLocalToast(getContext().getResources().getString(R.string.load_error));
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 显示版本更新界面
     */
    public void showServerUpdateView() {
        // Clears the list, stops and disables pulling, and leaves a single no-content row.
        getInfos().clear();
        updateView();
        getRecyclerView().onHeaderRefreshComplete();
        getRecyclerView().setCanPullDown(false);
        getRecyclerView().setCanPullUp(false);
        hideLoadingView();
        getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_ALBUM_NO_CONTENT));
        updateView();
    }

    private void refreshData() {
        // 从缓存读取云相册数据
        albums = SharedAlbumDataManager.getInstance().getAllAlbumsFromCache();

        // 没有相册时显示引导创建视图
        if (albums.size() == 0) {
            getInfos().clear();
            hideLoadingView();
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_ALBUM_SHARE_NO_ALBUM));
            hideCreateBtn();
            updateView();
            getRecyclerView().setCanPullDown(false);
            return;
        }

        // New rows are built in cache order and then merged into getInfos() position by position,
        // so unchanged rows are not redrawn.
        ArrayList<BaseRvItemInfo> baseRvItemInfos = new ArrayList<BaseRvItemInfo>();
        logDebug("onUpdated:albums.size() = " + albums.size());
        for (int position = 0; position < albums.size(); position++) {
            baseRvItemInfos.add(new BaseRvItemInfo(albums.get(position), ItemViewType.VIEW_ALBUM_SHARE));
        }

        // 多删
        if (getInfos().size() > baseRvItemInfos.size()) {
            for (int i = getInfos().size() - 1; i >= baseRvItemInfos.size(); i--) {
                getInfos().remove(i);
            }
        }
        // 更新
        for (int i = 0; i < getInfos().size(); i++) {
            // Rows are compared by their JSON form, and only rows that differ are replaced and
            // redrawn one by one.
            if (!JsonUtil.toJsonString(getInfos().get(i)).equals(JsonUtil.toJsonString(baseRvItemInfos.get(i)))) {
                getInfos().set(i, baseRvItemInfos.get(i));
                updateViewByPosition(i);
            }
        }

        // 多增
        if (getInfos().size() < baseRvItemInfos.size()) {
            for (int i = getInfos().size(); i < baseRvItemInfos.size(); i++) {
                getInfos().add(baseRvItemInfos.get(i));
                updateViewByPosition(i);
            }
        }
        // The footer is appended only when the last row is not already a footer; an old footer at
        // its position is either removed above or replaced by an album row.
        if (getInfos().size() > 0 && (getInfos().get(getInfos().size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE)) {
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
            updateViewByPosition(getInfos().size() - 1);
        }
        // With more than two albums, the page index saved in AlbumConfig is reset to 0.
        if (albums.size() > 2) {
            AlbumConfig.savePageIndex(getContext(), 0);
        }
        showCreateBtn();
        getRecyclerView().setCanPullDown(true);
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        hideTitleBar();
        // The loading view shown below stays until the first result or error hides it.
        setAutoRefresh(false);
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView refreshView) {
                // A user pull clears isAutoRefresh so that the callbacks end the header animation.
                isAutoRefresh = false;
                onPullDown();
            }

            @Override
            public void onFooterRefresh(PullBaseView refreshView) {

            }
        });
        showLoadingView();
    }

    private void showCreateBtn() {
        if (albumCreateBtnView == null) {
            // Created lazily over the body view and reused, so repeated refreshes do not stack
            // buttons.
            albumCreateBtnView = new AlbumCreateBtnView(this, getBodyView());
        }
        if (!albumCreateBtnView.isShowing()) {
            albumCreateBtnView.show();
        }
    }

    private void hideCreateBtn() {
        if (null != albumCreateBtnView && albumCreateBtnView.isShowing()) {
            albumCreateBtnView.dismiss();
        }
    }

    private void showInviteView(String albumId) {
        if (null == inviteView) {
            // Created once on the root view; the album id is updated on every call before showing.
            inviteView = new InviteView(this, (ViewGroup) getRootView());
        }
        inviteView.setAlbumId(albumId);
        if (!inviteView.isShowing()) {
            inviteView.show();
        }
    }

    private void hideInviteView() {
        if (null != inviteView && inviteView.isShowing()) {
            inviteView.dismiss();
        }
    }

    @Override
    public void obtainMessage(int messageType, Object obj) {
        super.obtainMessage(messageType, obj);
        if (Constant.REQUEST_CODE_LOGIN_CLICK == messageType) {
            if (!PassportService.getInstance().isLogin()) {
                PassportService.getInstance().toLogin(getActivity());
            }
        } else if (Constant.REQUEST_CODE_INVITE_CLICK == messageType && obj != null) {
            showInviteView(obj.toString());
        } else if (Constant.REQUEST_CODE_ITEM_CLICK == messageType && obj != null) {
            // For item clicks, obj is the clicked position as an Integer; only an error or
            // no-network row at that position retries, and isAutoRefresh keeps its current value.
            if (getInfos().size() > (Integer) obj &&
                    (getInfos().get((Integer) obj).getViewType() == ItemViewType.VIEW_LOAD_ERROR || getInfos().get((Integer) obj).getViewType() == ItemViewType.VIEW_NO_NETWORK)) {
                if (NetworkUtil.checkNetwokEnable(getActivity())) {
                    getInfos().clear();
                    updateView();
                    showLoadingView();
                    onPullDown();
                }
            }
        } else if (Constant.REQUEST_CODE_CREATE_ALBUM_CLICK == messageType) {
            // Records a statistics click, then opens album creation when logged in, otherwise the
            // login page.
            onRseatClick("albumlist", "createalbum");
            if (PassportService.getInstance().isLogin()) {
                startActivity(SchemeUtil.getAlbumCreateScheme(1));
            } else {
                PassportService.getInstance().toLogin(getActivity());
            }
        }
    }


    @Override
    public String getStatisticPage() {
        return "sharelist";
    }

    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }

    @Override
    protected String tag() {
        return "SharedAlbumFragment";
    }

}
