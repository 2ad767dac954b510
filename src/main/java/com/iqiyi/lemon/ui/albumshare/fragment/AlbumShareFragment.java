/*
 * Shows the shared-album list in a pull-to-refresh recycler view and reloads it on every resume.
 * attachData checks login, then onPullDown checks the album permission and the network before
 * asking AlbumShareDataManager for all albums. The list callback runs refreshData, which reads the
 * manager's cache and diffs it row by row against the displayed list, then requests each album by
 * id and re-runs refreshData as each one arrives. isAutoRefresh is set on resume and cleared by a
 * manual pull, and it decides whether those callbacks end the header refresh. Messages from item
 * views open the create screen, show the invite overlay or retry a failed load.
 */
package com.iqiyi.lemon.ui.albumshare.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.passport.PassportService;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.album.AlbumConfig;
import com.iqiyi.lemon.ui.album.bean.UiAlbumInfo;
import com.iqiyi.lemon.ui.album.utils.NetworkUtil;
import com.iqiyi.lemon.ui.albumshare.model.AlbumShareDataManager;
import com.iqiyi.lemon.ui.albumshare.view.AlbumCreateBtnView;
import com.iqiyi.lemon.ui.albumshare.view.InviteView;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.SchemeUtil;

import java.util.ArrayList;

public class AlbumShareFragment extends BaseRvFragment {

    private InviteView inviteView;
    private AlbumCreateBtnView albumCreateBtnView;
    /**
     * True while the current load came from onResume rather than a user pull-down; while it is
     * true, the per-album callbacks leave the header refresh state alone.
     */
    private boolean isAutoRefresh;
    /**
     * Snapshot of the manager's album cache, taken by refreshData; it stays null until the first
     * successful load, and the list callback reads it right after refreshData assigns it.
     */
    private ArrayList<UiAlbumInfo> albums;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, passing the fragment's own list into attachData.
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
    public String getStatisticPage() {
        return "sharelist";
    }

    @Override
    protected String tag() {
        return "AlbumShareFragment";
    }

    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {

        logDebug("attachData()");
        //相册页面每次resume模拟自动刷新
        isAutoRefresh = true;
        if (infos == null) {
            logDebug("attachData: infos = null");
            return;
        }

        // A lone row of view type 41 or 42 is what a failed load or a missing network left behind
        // in onPullDown; it is dropped before reloading.
        if (getInfos().size() == 1 && (getInfos().get(0).getViewType() == 42 || getInfos().get(0).getViewType() == 41)) {

            getInfos().clear();
            updateView();
        }

        //未登录
        if (!PassportService.getInstance().isLogin()) {

            // When logged out, the cached albums are discarded as well, and the list shows only a
            // type 40 row with pull-down disabled, so no server request is made.
            getInfos().clear();
            AlbumShareDataManager.getInstance().clear();
            hideLoadingView();
            getInfos().add(new BaseRvItemInfo(40));
            updateView();
            hideCreateBtn();
            getRecyclerView().setCanPullDown(false);
            return;
        } else {
            onPullDown();
        }

    }

    /**
     * Load pipeline, reached from attachData, from a manual pull and from message 16. Each early
     * exit replaces the list with a single status row and disables pulling.
     */
    private void onPullDown() {
        //手机相册权限检测
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            getInfos().clear();
            getInfos().add(new BaseRvItemInfo(31));
            updateView();
            hideLoadingView();
            hideCreateBtn();
            getRecyclerView().setCanPullDown(false);
            getRecyclerView().setCanPullUp(false);
            return;
        }

        //网络校验
        if (!NetstateService.hasNetwork()) {
            // The list is cleared and redrawn before the type 42 row is added, and the header
            // refresh is ended so a manual pull does not keep spinning.
            getInfos().clear();
            updateView();
            getRecyclerView().onHeaderRefreshComplete();
            hideLoadingView();
            getRecyclerView().setCanPullDown(false);
            getRecyclerView().setCanPullUp(false);
            getInfos().add(new BaseRvItemInfo(true, 42));
            hideCreateBtn();
            updateView();
            return;
        }

        // Second connectivity check; if it fails, the method returns without touching the list or
        // ending the header refresh.
        if (!NetworkUtil.checkNetwokEnable(getActivity())) {
            return;
        }


        // refreshData reads the manager's cache, not this callback's data argument, which is only
        // checked for null.
        AlbumShareDataManager.getInstance().getAllAlbumsFromServer(this, new AlbumShareDataManager.AlbumShareCallback() {

            @Override
            public void onFinish(boolean isSuccess, Object data) {
                hideLoadingView();
                if (isSuccess && data != null) {

                    refreshData();


                    // With no albums, no per-album callbacks will run to end a manual refresh, so
                    // it is ended here; with albums, the first per-album callback ends it.
                    if (albums.size() == 0 && !isAutoRefresh) {
                        getRecyclerView().onHeaderRefreshComplete();
                    }
                    // One request per album, and each success re-runs refreshData; for example, 3
                    // albums give 3 requests and up to 3 more passes after the first one.
                    for (int i = 0; i < albums.size(); i++) {

                        AlbumShareDataManager.getInstance().getAlbumByIdFromServer(AlbumShareFragment.this, albums.get(i).getId(), new AlbumShareDataManager.AlbumShareCallback() {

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
                    // A failed load on an empty list leaves a type 41 row, which message 16 can
                    // later use to retry; a list that already shows albums keeps them and only
                    // shows a toast.
                    if (getInfos().size() == 0) {

                        getRecyclerView().onHeaderRefreshComplete();
                        if (getInfos().size() == 0) {
                            hideLoadingView();
                            getInfos().add(new BaseRvItemInfo(true, 41));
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


    //显示服务升级提示页
    public void showServerUpdateView() {
        // Public entry that switches the page to a type 35 row; both pull directions are disabled,
        // so no refresh can replace it.
        getInfos().clear();
        updateView();
        getRecyclerView().onHeaderRefreshComplete();
        getRecyclerView().setCanPullDown(false);
        getRecyclerView().setCanPullUp(false);
        hideLoadingView();
        getInfos().add(new BaseRvItemInfo(true, 35));
        updateView();
    }

    /**
     * Rebuilds the list from the manager's cache while keeping positions: surplus trailing rows
     * are removed, changed rows are replaced and new rows are appended, each redrawn by position
     * rather than with a full redraw.
     */
    private void refreshData() {

        albums = AlbumShareDataManager.getInstance().getAllAlbumsFromCache();
        // An empty cache replaces everything with a type 39 row and disables pull-down.
        if (albums.size() == 0) {
            getInfos().clear();
            hideLoadingView();
            getInfos().add(new BaseRvItemInfo(39));
            hideCreateBtn();
            updateView();
            getRecyclerView().setCanPullDown(false);
            return;
        }

        ArrayList<BaseRvItemInfo> albumItems = new ArrayList<>();
        logDebug("onUpdated:albums.size() = " + albums.size());
        for (int i = 0; i < albums.size(); i++) {

            albumItems.add(new BaseRvItemInfo(albums.get(i), 32));
        }

        //当前显示的相册数目大于新请求得相册数目
        if (getInfos().size() > albumItems.size()) {

            //删除当前模板中多余的相册
            for (int i = getInfos().size() - 1; i >= albumItems.size(); i--) {

                // Removing from the end keeps lower indices valid; for example, 3 album rows plus
                // the type 29 row against 3 new albums removes index 3, the type 29 row, which is
                // added again below.
                getInfos().remove(i);
            }
        }

        //匹配当前模板中与请求到的相比较变化的相册内容
        for (int i = 0; i < getInfos().size(); i++) {
            // Rows are compared by their JSON form, so only changed rows are swapped; after the
            // trim above, the list is never longer than albumItems, so get(i) stays in range.
            if (!JsonUtil.toJsonString(getInfos().get(i)).equals(JsonUtil.toJsonString(albumItems.get(i)))) {
                getInfos().set(i, albumItems.get(i));
                updateViewByPosition(i);
            }
        }

        //当前显示的相册数目少于新请求得相册数目
        if (getInfos().size() < albumItems.size()) {

            //向模板中添加多余的相册
            for (int i = getInfos().size(); i < albumItems.size(); i++) {

                // Appending starts at the current size; for example, 2 rows and 4 albums add
                // indices 2 and 3.
                getInfos().add(albumItems.get(i));
                updateViewByPosition(i);
            }
        }

        if (getInfos().size() > 0) {
            // Adds a type 29 row at the end unless the last row already is one, since the passes
            // above may have overwritten or removed the earlier one.
            if (getInfos().get(getInfos().size() - 1).getViewType() != 29) {
                getInfos().add(new BaseRvItemInfo(29));
                updateViewByPosition(getInfos().size() - 1);
            }
        }

        if (albums.size() > 2) {
            // More than two albums resets the page index saved through AlbumConfig to 0.
            AlbumConfig.savePageIndex(getContext(), 0);
        }

        // Reaching this line means at least one album exists, so the create button returns and
        // pull-down is enabled again after any status screen turned it off.
        showCreateBtn();
        getRecyclerView().setCanPullDown(true);
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);

        hideTitleBar();
        // Loading is driven by onResume and by this listener's manual pulls.
        setAutoRefresh(false);
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView view) {
                //支持下拉刷新手动刷新
                isAutoRefresh = false;
                // A manual pull clears isAutoRefresh, so the server callbacks end the header
                // animation.
                onPullDown();
            }

            @Override
            public void onFooterRefresh(PullBaseView view) {

            }
        });

        // Stays visible until one of the load paths in attachData or onPullDown hides it.
        showLoadingView();

    }

    private void showCreateBtn() {
        // The button is created lazily on the body view and shown only when hidden, so repeated
        // refreshData passes do not show it twice.
        if (albumCreateBtnView == null) {
            albumCreateBtnView = new AlbumCreateBtnView(this, getBodyView());
        }
        if (!albumCreateBtnView.isShowing()) {
            albumCreateBtnView.show();
        }


    }

    private void hideCreateBtn() {
        if (albumCreateBtnView != null) {
            if (albumCreateBtnView.isShowing()) {
                albumCreateBtnView.dismiss();
            }
        }
    }

    private void showInviteView(String albumId) {
        // A single InviteView is reused, pointed at the new album id before each show.
        if (inviteView == null) {
            inviteView = new InviteView(this, (ViewGroup) getRootView());
        }

        inviteView.setAlbumId(albumId);
        if (!inviteView.isShowing()) {
            inviteView.show();
        }
    }

    private void hideInviteView() {
        if (inviteView != null) {
            if (inviteView.isShowing()) {
                inviteView.dismiss();
            }
        }
    }

    @Override
    public void obtainMessage(int what, Object obj) {
        super.obtainMessage(what, obj);

        // Message 17 opens album creation when logged in, otherwise the login flow.
        if (what == 17) {
            onRseatClick("albumlist", "createalbum");
            if (PassportService.getInstance().isLogin()) {
                startActivity(SchemeUtil.getAlbumCreateScheme());
            } else {
                PassportService.getInstance().toLogin(getActivity());
            }

        } else if (what == 19) {
            // Message 19 carries an album id and opens the invite view for it.
            if (obj != null) {
                showInviteView(obj.toString());
            }
        } else if (what == 16) {
            //提示授予手机存储权限刷新页面

            if (obj != null) {

                // Message 16 carries a row index; the size check keeps it in range, and only a
                // type 41 or 42 row with a usable network clears the list and reloads under the
                // loading view.
                if (getInfos().size() > (Integer) obj && getInfos().get((Integer) obj).getViewType() == 41) {

                    if (NetworkUtil.checkNetwokEnable(getActivity())) {
                        getInfos().clear();
                        updateView();
                        showLoadingView();
                        onPullDown();
                    }
                } else if (getInfos().size() > (Integer) obj && getInfos().get((Integer) obj).getViewType() == 42) {

                    if (NetworkUtil.checkNetwokEnable(getActivity())) {
                        getInfos().clear();
                        updateView();
                        showLoadingView();
                        onPullDown();
                    }
                }
            }
        }
    }
}
