/*
 * Shows every plate grouped under group headings, with a floating PlatePageTitleView that is
 * hidden and shown again as the list scrolls. initView hides the base title bar, creates the
 * floating title, shows the loading view, fetches from the server and then attaches the scroll
 * listener. attachData skips its first call, because initView already fetches, and afterwards
 * redraws from the cache or fetches. refreshData clones the cached groups and flattens them into
 * page-title, group-title and plate items, then compares them with the items already shown.
 * obtainMessage receives the title-visibility state used by the scroll listener, and turns clicks
 * on error items into a retry.
 */
package com.iqiyi.lemon.ui.plate.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.bean.UiPlateGroupInfo;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.ui.plate.view.PlatePageTitleView;
import com.iqiyi.lemon.ui.sharedalbum.model.SharedAlbumDataManager;
import com.iqiyi.lemon.utils.FragmentUtil;
import com.iqiyi.lemon.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;

public class PlateListFragment extends BaseRvFragment {

    /**
     * Holds clones of the cached groups made by refreshData; when the cache returns null, the
     * previous copy is kept and drawn again.
     */
    private List<UiPlateGroupInfo> plateGrouplist;

    private PlatePageTitleView platePageTitleView;

    /**
     * Listener created and registered by addScrollListener.
     */
    private RecyclerView.OnScrollListener scrollListener;

    /**
     * Makes the first attachData call a no-op.
     */
    private boolean isFirstLoad = true;

    /**
     * Set from REQUEST_CODE_TITLE_SHOWN messages in obtainMessage; the scroll listener reads it to
     * decide whether to move the floating title.
     */
    private boolean isTitleViewShowing = true;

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
        return "cardlist";
    }

    @Override
    protected boolean isSendPageStatisticDefault() {
        return false;
    }

    @Override
    protected String tag() {
        return "PlateListFragment";
    }


    @Override
    @SuppressWarnings("unchecked")
    protected void attachData(ArrayList<BaseRvItemInfo> infos) {
        logDebug("attachData()");
        // The first call returns without loading anything, since initView starts its own fetch.
        if (isFirstLoad) {
            isFirstLoad = false;
            return;
        }

        //如果缓存中没有，就从网络拉取
        List<UiPlateGroupInfo> list = SharedAlbumDataManager.getInstance().getAllPlatesFromCache();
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
        if (!NetstateService.hasNetwork()) {//没有网络的情况
            getInfos().clear();
            // Requires platePageTitleView to exist; initView creates it before the first fetch.
            // The floating title is dismissed together with the list for the offline screen.
            platePageTitleView.dismissWithAnimation();
            updateView();
            getRecyclerView().onHeaderRefreshComplete();
            hideLoadingView();
            // Pull-down is turned off offline; retrying goes through a click on the
            // VIEW_NO_NETWORK item in obtainMessage.
            getRecyclerView().setCanPullDown(false);
            getRecyclerView().setCanPullUp(false);
            getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_NO_NETWORK));
            setBackgroundColor(Color.WHITE);
            updateView();
        } else {
            if (NetworkUtil.checkNetwokEnable(getActivity())) {
                SharedAlbumDataManager.getInstance().getPlates(new SharedAlbumDataManager.AlbumShareCallback() {
                    @Override
                    public void onFinish(boolean isSuccess, Object data) {
                        logDebug("getPlates onFinish success = " + isSuccess);
                        // Skips all view work when the fragment is no longer usable by the time
                        // the reply arrives.
                        if (!FragmentUtil.isValid(getFragment())) {
                            return;
                        }
                        hideLoadingView();
                        // Both refresh indicators are closed whatever the outcome.
                        getRecyclerView().onHeaderRefreshComplete();
                        getRecyclerView().onFooterRefreshComplete();
                        if (isSuccess) {
                            refreshData();
                        } else {
                            // A failure with an empty list shows a full-page VIEW_LOAD_ERROR item,
                            // which can be clicked to retry; otherwise the shown items stay and a
                            // toast appears.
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
        List<UiPlateGroupInfo> tempSource = SharedAlbumDataManager.getInstance().getAllPlatesFromCache();
        //复制一份缓存中的分组数据
        if (tempSource != null) {
            plateGrouplist = new ArrayList<>();
            for (int i = 0; i < tempSource.size(); i++) {
                // Each cached group is cloned into a fresh list rather than the cached list being
                // kept itself.
                plateGrouplist.add((UiPlateGroupInfo) tempSource.get(i).clone());
            }
        }
        if (plateGrouplist != null && plateGrouplist.size() != 0) {
            List<BaseRvItemInfo> tempList = new ArrayList<>();
            // Flattened layout example: group A with 2 plates and group B with a null list give
            // [page title "饭堂", title A, plate 0, plate 1, title B], which is 5 items. The plate
            // index j restarts at 0 in each group.
            tempList.add(new BaseRvItemInfo("饭堂", ItemViewType.VIEW_PAGE_TITLE));
            for (int i = 0; i < plateGrouplist.size(); i++) {
                tempList.add(new BaseRvItemInfo(plateGrouplist.get(i).name, ItemViewType.VIEW_PLATE_TITLE));
                if (plateGrouplist.get(i).list != null) {
                    for (int j = 0; j < plateGrouplist.get(i).list.size(); j++) {
                        tempList.add(new BaseRvItemInfo(null, plateGrouplist.get(i).list.get(j), ItemViewType.VIEW_PlATE_ITEM, j));
                    }
                }
            }
            //去掉已经显示但实际不存在的item
            if (getInfos().size() > tempList.size()) {
                // Trims surplus items from the end backwards so that the remaining indexes stay
                // valid.
                for (int i = getInfos().size() - 1; i >= tempList.size(); i--) {
                    getInfos().remove(i);
                    updateViewByPosition(i);
                }
            }
            //刷新和对应item不同的item
            for (int i = 0; i < getInfos().size(); i++) {
                // Compares by JSON form and replaces and redraws only the positions whose content
                // differs.
                if (!JsonUtil.toJsonString(getInfos().get(i)).equals(JsonUtil.toJsonString(tempList.get(i)))) {
                    getInfos().set(i, tempList.get(i));
                    updateViewByPosition(i);
                }
            }
            //添加不在的item
            if (getInfos().size() < tempList.size()) {
                // Appends the flattened items beyond the current length.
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
            // With no groups, only the VIEW_FEED_NO_CONTENT item is shown. Unlike the joined-plates
            // page, no header item is added.
            getInfos().add(new BaseRvItemInfo(ItemViewType.VIEW_FEED_NO_CONTENT));
            updateView();
            // Closes the loading view, because the failure path is not the only way into this
            // empty branch.
            hideLoadingView();
            getRecyclerView().setCanPullDown(false);
        }
    }

    @Override
    protected void initView(View rootView, LayoutInflater inflater) {
        super.initView(rootView, inflater);
        // The base title bar is hidden; the floating PlatePageTitleView is attached to the body
        // view instead.
        hideTitleBar();
        showStatusBarBgWhenTransparent();
        platePageTitleView = new PlatePageTitleView(this, getBodyView());
        platePageTitleView.setTitle("饭堂");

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
        setBackgroundColor(Color.WHITE);
        getLoadingView().setBackgroundColor(Color.WHITE);
        // The loading view is shown before the first fetch and is hidden by the fetch callback or
        // by the offline branch.
        showLoadingView();
        getDataFromServer();
        // The scroll listener is attached after the first fetch has started.
        addScrollListener();
    }

    @Override
    protected void updateView() {
        super.updateView();
    }

    /**
     * 根据列表滚动显示或隐藏标题栏
     */
    private void addScrollListener() {
        scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        logDebug("onScrollStateChanged:SCROLL_STATE_IDLE");
                        // When scrolling stops, the floating title slides back in, but only while
                        // isTitleViewShowing is false.
                        if (platePageTitleView != null && !isTitleViewShowing) {
                            platePageTitleView.showWithAnimation();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        logDebug("onScrollStateChanged:SCROLL_STATE_DRAGGING");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        logDebug("onScrollStateChanged:SCROLL_STATE_SETTLING");
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                logDebug("onScrolled:dy = " + dy);
                // Adapter position of the first visible child, or of the topmost laid-out child.
                int position = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0));
                logDebug("onScrolled:position = " + position);
                // With position 0 at top offset 0 the list is scrolled fully to the top and the
                // page-title item is in view, so the floating title is dismissed without animation
                // while isTitleViewShowing is true.
                if (position == 0) {
                    int top = getRecyclerView().getView().getChildAt(0).getTop();
                    logDebug("onScrolled:top = " + top);
                    if (top == 0 && platePageTitleView != null && isTitleViewShowing) {
                        platePageTitleView.dismiss();
                        return;
                    }
                }
                // Positive dy means the content moves up, which hides the floating title; zero or
                // negative dy shows it. Both happen only while isTitleViewShowing is false.
                if (dy > 0) {
                    if (platePageTitleView != null && !isTitleViewShowing) {
                        platePageTitleView.dismissWithAnimation();
                    }
                } else {
                    if (platePageTitleView != null && !isTitleViewShowing) {
                        platePageTitleView.showWithAnimation();
                    }
                }
            }
        };
        getRecyclerView().getView().addOnScrollListener(scrollListener);
    }

    @Override
    public void obtainMessage(int action, Object object) {
        super.obtainMessage(action, object);
        // REQUEST_CODE_TITLE_SHOWN carries a boolean; the floating title is created if it is
        // missing.
        if (action == Constant.REQUEST_CODE_TITLE_SHOWN && object != null) {
            if (platePageTitleView == null) {
                platePageTitleView = new PlatePageTitleView(this, getBodyView());
            }
            // The payload must be a Boolean for this cast to succeed.
            isTitleViewShowing = (boolean) object;
            // When the payload is true and the floating title is visible, it fades out.
            if (platePageTitleView.isShowing() && isTitleViewShowing) {
                platePageTitleView.dismissWithAlphaAnimation();
            }
        } else if (action == Constant.REQUEST_CODE_ITEM_CLICK && object != null) {
            //点击加载失败或无网络的item时重新拉取数据
            if (getInfos().size() > (int) object && (getInfos().get((int) object).getViewType() == ItemViewType.VIEW_LOAD_ERROR
                    || getInfos().get((int) object).getViewType() == ItemViewType.VIEW_NO_NETWORK)) {
                // The size check above keeps a stale position from reading past the list. Only the
                // VIEW_LOAD_ERROR and VIEW_NO_NETWORK items trigger a retry, and only when the
                // network check passes.
                if (NetworkUtil.checkNetwokEnable(getActivity())) {
                    // The error item is cleared and redrawn before the loading view is shown, and
                    // then the fetch starts again.
                    getInfos().clear();
                    updateView();
                    showLoadingView();
                    getDataFromServer();
                }
            }
        }
    }
}
