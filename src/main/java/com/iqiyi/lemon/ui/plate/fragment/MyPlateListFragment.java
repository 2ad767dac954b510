/*
 * Shows the plates the user has joined as a pull-to-refresh list built from
 * SharedAlbumDataManager's cached plate list. initView sets up the title bar and status bar, shows
 * the loading view and starts a server fetch. attachData instead redraws from the cache when it is
 * non-empty. getDataFromServer picks a no-permission screen, a no-network screen, or a server
 * request whose successful callback calls refreshData. refreshData compares the cached plates with
 * the items already shown (getInfos) position by position and redraws only the positions that
 * changed.
 */
package com.iqiyi.lemon.ui.plate.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.service.permission.PermissionService;
import com.iqiyi.lemon.ui.localalbum.bean.UiPlateInfo;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.localalbum.view.TitleBarView;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.FragmentUtil;
import com.iqiyi.lemon.utils.JsonUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的食堂页面
 */
public class MyPlateListFragment extends BaseRvFragment {

    /**
     * Last cache snapshot read by refreshData; attachData declares a local of the same name that
     * shadows it.
     */
    private List<UiPlateInfo> list;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        return null;
    }

    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }

    @Override
    protected String tag() {
        return "MyPlateListFragment";
    }


    @Override
    @SuppressWarnings("unchecked")
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");
        //如果缓存中没有，就从网络拉取
        List<UiPlateInfo> list = SharedAlbumDataManager.getInstance().getMyPlatesFromCache();
        // A non-empty cache is redrawn without a network call; a null or empty cache triggers a
        // fetch.
        if (list != null && list.size() != 0) {
            refreshData();
        } else {
            getDataFromServer();
        }
    }


    /**
     * 从服务器拉取数据
     */
    private void getDataFromServer() {
        //没有相册权限的情况
        if (!PermissionService.getInstance().checkSystemPermission("Album")) {
            // Without the "Album" permission, the list becomes a single VIEW_NO_PERMISSION item
            // and both pull directions are turned off, so this screen cannot start a fetch by
            // pulling.
            getInfos().clear();
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_PERMISSION));
            setBackgroundColor(Color.WHITE);
            updateView();
            hideLoadingView();
            getRecyclerView().setCanPullDown(false);
            getRecyclerView().setCanPullUp(false);
        } else if (!NetstateService.hasNetwork()) {//没有网络的情况
            // The list is emptied and redrawn before the VIEW_NO_NETWORK item is added. Pull-down
            // stays off, so the offline screen shows only that item.
            getInfos().clear();
            updateView();
            // This path can be reached from a pull-down, so the header refresh indicator is closed
            // here as well.
            getRecyclerView().onHeaderRefreshComplete();
            hideLoadingView();
            getRecyclerView().setCanPullDown(false);
            getRecyclerView().setCanPullUp(false);
            getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_NO_NETWORK));
            setBackgroundColor(Color.WHITE);
            updateView();
        } else {
            // When this check fails, no request is sent and the current view and loading state are
            // left as they are.
            if (NetworkUtil.checkNetwokEnable(getActivity())) {
                SharedAlbumDataManager.getInstance().getMyPlatesFromServer(new SharedAlbumDataManager.AlbumShareCallback() {
                    @Override
                    public void onFinish(boolean isSuccess, Object data) {
                        logDebug("getMyPlates onFinish success = " + isSuccess);
                        // The callback can arrive after the fragment is no longer usable; this
                        // guard skips all view work in that case.
                        if (!FragmentUtil.isValid(getFragment())) {
                            return;
                        }
                        hideLoadingView();
                        // Both refresh indicators are closed on success and on failure, so a
                        // pull-down never stays spinning after a reply.
                        getRecyclerView().onHeaderRefreshComplete();
                        getRecyclerView().onFooterRefreshComplete();
                        if (isSuccess) {
                            refreshData();
                        } else {
                            // A failure with nothing on screen shows a full-page VIEW_LOAD_ERROR
                            // item; a failure while items are already shown keeps them and shows a
                            // toast instead.
                            if (getInfos().size() == 0) {
                                //列表为空时显示加载失败的界面
                                hideLoadingView();
                                getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_LOAD_ERROR));
                                setBackgroundColor(Color.WHITE);
                                updateView();
                                return;
                            }
                            if (getContext() != null) {
                                showLocalToast(getContext().getResources().getString(R.string.load_error));
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * 重新从缓存中拿取数据，刷界面
     */
    private void refreshData() {
        logDebug("refreshData()");
        // The callback's data argument is not used; what is drawn comes from this cache read.
        list = SharedAlbumDataManager.getInstance().getMyPlatesFromCache();
        if (list != null && list.size() != 0) {
            List<BaseRvItemInfo> tempList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Each plate becomes a VIEW_PlATE_ITEM, with its index in the cached list as the
                // last argument.
                tempList.add(new BaseRvItemInfo(null, list.get(i), ItemViewType.VIEW_PlATE_ITEM, i));
            }
            //去掉已经显示但实际不存在的item
            if (getInfos().size() > tempList.size()) {
                // Removal runs from the end backwards so the lower indexes stay valid; for 5 shown
                // items and 3 new ones, indexes 4 and then 3 are removed.
                for (int i = getInfos().size() - 1; i >= tempList.size(); i--) {
                    getInfos().remove(i);
                    updateViewByPosition(i);
                }
            }
            //刷新和对应item不同的item
            for (int i = 0; i < getInfos().size(); i++) {
                // Items are compared by their JSON form, so an item whose serialized content is
                // unchanged is not redrawn. For example, with 3 plates plus the footer shown and 4
                // plates now cached, positions 0 to 2 are compared, the old footer at position 3
                // is replaced by plate 3, and a new footer is appended below.
                if (!JsonUtil.toJsonString(getInfos().get(i)).equals(JsonUtil.toJsonString(tempList.get(i)))) {
                    getInfos().set(i, tempList.get(i));
                    updateViewByPosition(i);
                }
            }
            //添加不在的item
            if (getInfos().size() < tempList.size()) {
                // Appends the cached items beyond the current length, notifying each new position.
                for (int i = getInfos().size(); i < tempList.size(); i++) {
                    getInfos().add(tempList.get(i));
                    updateViewByPosition(i);
                }
            }

            //最后一格占位
            if (getInfos().size() > 0) {
                // Adds the VIEW_NO_MORE footer unless the last item already is one.
                if (getInfos().get(getInfos().size() - 1).getViewType() != ItemViewType.VIEW_NO_MORE) {
                    getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_NO_MORE));
                    updateViewByPosition(getInfos().size() - 1);
                }
            }
            getRecyclerView().setCanPullDown(true);
        } else {
            //没有食堂的情况还需要刷新界面
            getInfos().clear();
            // The empty state is a VIEW_PAGE_TITLE header followed by VIEW_FEED_NO_CONTENT, with
            // pull-down turned off.
            getInfos().add(new BaseRvItemInfo(null, ItemViewType.VIEW_PAGE_TITLE, true));
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_FEED_NO_CONTENT));
            updateView();
            hideLoadingView();
            getRecyclerView().setCanPullDown(false);
        }
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        // The title bar wraps the base title view; the back button finishes the hosting activity
        // and the right button is hidden.
        TitleBarView titleBarView = new TitleBarView(getContext(), getTitleView());
        titleBarView.setTitle("我加入的食堂");
        titleBarView.setBackgroundColor(Color.WHITE);
        titleBarView.setLeftBtn(0, R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        titleBarView.setRightBtnVisibility(View.INVISIBLE);
        titleBarView.show();
        // Sets the status bar icon style and makes the status bar white to match the white page.
        StatusBarUtil.setStatusBarIcon(getActivity(), true, false);
        StatusBarUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.white));
        setBackgroundColor(getResources().getColor(R.color.white));

        // Pull-up is turned off and its callback is empty; only a header pull triggers a new
        // fetch.
        getRecyclerView().setCanPullUp(false);
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView view) {
                getDataFromServer();
            }

            @Override
            public void onFooterRefresh(PullBaseView view) {
            }
        });
        getLoadingView().setBackgroundColor(Color.WHITE);
        // The loading view stays visible until the fetch callback or one of the offline or
        // permission branches hides it.
        showLoadingView();
        getDataFromServer();
    }

    @Override
    protected void updateView() {
        super.updateView();
    }

}
