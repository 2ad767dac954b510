/*
 * Base for a feed-detail list screen that pages data through a subclass's requestData and keeps
 * the shared getInfos() row list in step with the results. initView builds the title and bottom
 * bars and wires pull-down to a Reset load and pull-up to an Append load. attachData starts the
 * first load, and refreshByStealth starts later ones. onAttachData checks the network, picks a
 * request index and calls requestData. Its callback updates listStatus, the pull flags and
 * placeholder rows, then refreshData rebuilds the rows: an optional info row at index 0, followed
 * by the item rows.
 */
package com.iqiyi.lemon.ui.feed.fragment;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.fragment.BaseRvFragment;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.ItemViewType;
import com.iqiyi.lemon.common.widget.recyclerview.PullBaseView;
import com.iqiyi.lemon.service.netstate.NetstateService;
import com.iqiyi.lemon.ui.localalbum.Constant;
import com.iqiyi.lemon.ui.localalbum.utils.NetworkUtil;
import com.iqiyi.lemon.utils.FragmentUtil;
import com.iqiyi.lemon.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the element type of the list each request returns; subclasses turn it into rows through the
 * abstract getItem* methods.
 */
public abstract class FeedDetailBaseFragment<T> extends BaseRvFragment {
    protected Handler handler;
    /**
     * Moves from NotLoaded to ListLoading on the first successful result, and to ListFinished when
     * a successful result reports no more data.
     */
    protected ListStatus listStatus = ListStatus.NotLoaded;
    /**
     * Index of the last request that succeeded; a failed request leaves it unchanged.
     */
    protected long curRequestIdx;

    public FeedDetailBaseFragment() {
        // This runs in the superclass constructor, so a subclass's getInitRequestIdx must not read
        // its own instance fields, which are not yet initialised here.
        curRequestIdx = getInitRequestIdx();
    }

    @Override
    protected void initView(View view, LayoutInflater layoutInflater) {
        super.initView(view, layoutInflater);

        // 设置状态栏图标
        StatusBarUtil.setStatusBarIcon(getActivity(), true, true);
        // 透明标题栏时，显示状态栏背景
        showStatusBarBgWhenTransparent();

        // Bound to the main looper, so the delayed Merge from refreshByStealth runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());

        // 顶部
        int layoutId = attachTitleLayoutId();
        // A layout id of zero or less means the subclass has no title layout.
        if(layoutId > 0) {
            View topLayout = layoutInflater.inflate(layoutId, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            getTitleView().addView(topLayout, layoutParams);

            // 顶部 - 返回
            if(topLayout.findViewById(R.id.btn_feed_detail_title_left) != null) {
                topLayout.findViewById(R.id.btn_feed_detail_title_left).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishActivity();
                    }
                });
            }
        }

        // 底部
        layoutId = attachBottomLayoutId();
        if(layoutId > 0) {
            View bottomLayout = layoutInflater.inflate(layoutId, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getBottomView().addView(bottomLayout, layoutParams);
        }
        // Hidden until the first successful result makes it visible.
        getBottomView().setVisibility(View.GONE);

        // 修改RecyclerView高度
        RelativeLayout.LayoutParams bodyLayoutParams = (RelativeLayout.LayoutParams)getBodyView().getLayoutParams();
        if(bodyLayoutParams != null) {
            // Keeps the list above the bottom bar so the bar does not cover the last rows.
            bodyLayoutParams.addRule(RelativeLayout.ABOVE, getBottomView().getId());
        }

        // 自动刷新一次
        setAutoRefresh(true);

        // 列表上拉、下拉事件
        getRecyclerView().setCanPullDown(false);
        // Both pull directions stay off until a request succeeds.
        getRecyclerView().setCanPullUp(false);
        getRecyclerView().setOnRefreshListener(new PullBaseView.OnRefreshListener() {
            @Override
            public void onHeaderRefresh(PullBaseView view) {
                QiyiLog.d(TAG, "onHeaderRefresh");
                // Pull-down reloads from the initial index; pull-up fetches the next page.
                onAttachData(AttachDataType.Reset);
            }

            @Override
            public void onFooterRefresh(PullBaseView view) {
                QiyiLog.d(TAG, "onFooterRefresh");
                onAttachData(AttachDataType.Append);
            }
        });

        showLoadingView();

        getTitleView().setBackgroundColor(LemonApplication.getInstance().getResources().getColor(R.color.white));
        getBodyView().setBackgroundColor(LemonApplication.getInstance().getResources().getColor(R.color.white));
        getBottomView().setBackgroundColor(LemonApplication.getInstance().getResources().getColor(R.color.white));
    }

    @Override
    protected void attachData(ArrayList<BaseRvItemInfo> arrayList) {
        // Only the size of arrayList is used; the rows come from requestData.
        QiyiLog.d(TAG, "attachData : " + arrayList.size());

        // 关闭自动刷新
        setAutoRefresh(false);

        // The first call does a full Reset; later calls Merge fresh data into the rows already
        // shown.
        onAttachData(listStatus == ListStatus.NotLoaded ? AttachDataType.Reset : AttachDataType.Merge);
    }

    protected void onAttachData(AttachDataType attachDataType) {
        QiyiLog.d(TAG, "onAttachData : " + attachDataType);

        // Merge is exempt from this check, so a background refresh still calls requestData while
        // offline and relies on the failure path, which shows no toast for Merge.
        if(!NetstateService.hasNetwork() && attachDataType != AttachDataType.Merge) {
            // Nothing has loaded yet, so a VIEW_NO_NETWORK placeholder fills the list and pulling
            // stays off.
            if(listStatus == ListStatus.NotLoaded) {
                getInfos().clear();
                getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_NO_NETWORK));
                getRecyclerView().onHeaderRefreshComplete();
                getRecyclerView().setCanPullDown(false);
                getRecyclerView().setCanPullUp(false);
                hideLoadingView();
                updateView();
            }
            else if(getContext() != null) {
                // No request will end the pull, so it ends here.
                getRecyclerView().onHeaderRefreshComplete();
                getRecyclerView().onFooterRefreshComplete();
                showLocalToast(getContext().getResources().getString(R.string.load_error));
            }
            return;
        }

        // Append asks for the next page; Reset and Merge both start again from the initial index.
        long requestIdx = attachDataType == AttachDataType.Append ? getNextRequestIdx() : getInitRequestIdx();
        QiyiLog.d(TAG, "onAttachData : " + attachDataType + ", " + requestIdx + ", " + curRequestIdx);

        requestData(requestIdx, new RequestDataCallback<List<T>>() {
            @Override
            public void onResult(boolean success, List<T> data, boolean hasMore) {
                QiyiLog.d(TAG, "onAttachData.onResult : " + success + ", " + hasMore);
                // The result can arrive after the fragment has been detached, and touching its
                // views then would fail.
                if (!FragmentUtil.isValid(FeedDetailBaseFragment.this)) {
                    QiyiLog.w(TAG, "nAttachData.onResult : fragment detached");
                    return;
                }

                // 消除Loading动画
                hideLoadingView();

                if (success) {
                    curRequestIdx = requestIdx;

                    // 数据初始化加载
                    if (listStatus == ListStatus.NotLoaded) {
                        listStatus = ListStatus.ListLoading;
                    }

                    getRecyclerView().setCanPullDown(true);
                    getRecyclerView().setCanPullUp(true);
                    getRecyclerView().onHeaderRefreshComplete();
                    getRecyclerView().onFooterRefreshComplete();

                    // 完成
                    if (!hasMore) {
                        QiyiLog.d(TAG, "onAttachData.onResult : ListFinished");
                        listStatus = ListStatus.ListFinished;
                        getRecyclerView().setCanPullUp(false);
                    }

                    getBottomView().setVisibility(View.VISIBLE);

                    // 清除加载失败item项
                    if(getInfos().size() == 1 && getInfos().get(0).getViewType() == ItemViewType.VIEW_LOAD_ERROR) {
                        getInfos().clear();
                    }

                    refreshData(attachDataType, data, hasMore);
                }
                else {
                    // 数据第一次加载失败
                    if (listStatus == ListStatus.NotLoaded) {
                        getRecyclerView().setCanPullDown(false);
                        getRecyclerView().setCanPullUp(false);

                        // 还没有item项，插入“数据未加载完成”item项
                        if(getInfos().size() == 0) {
                            getInfos().add(new BaseRvItemInfo(true, ItemViewType.VIEW_LOAD_ERROR));
                            updateView();
                        }
                    } else {
                        getRecyclerView().onHeaderRefreshComplete();
                        getRecyclerView().onFooterRefreshComplete();

                        // Merge failures stay silent because they come from background refreshes.
                        if(attachDataType != AttachDataType.Merge && getContext() != null) {
                            showLocalToast(getContext().getResources().getString(R.string.load_error));
                        }
                    }
                }
            }
        });
    }

    /**
     * Row layout is an optional info row at index 0 from getItemInfo, then item rows. Reset clears
     * everything and re-adds the info row. Merge swaps index 0 for the new info row when the list
     * has rows. Append leaves index 0 alone.
     */
    protected void refreshData(AttachDataType attachDataType, List<T> data, boolean hasMore) {
        QiyiLog.d(TAG, "refreshData : " + attachDataType + ", " + hasMore + ", " + listStatus);

        List<BaseRvItemInfo> infos = getInfos();

        if(attachDataType == AttachDataType.Reset) {
            infos.clear();

            BaseRvItemInfo infoInfo = getItemInfo(data);
            if(infoInfo != null) {
                infos.add(infoInfo);
            }
        }
        else if(attachDataType == AttachDataType.Merge) {
            BaseRvItemInfo infoInfo = getItemInfo(data);
            // Index 0 is assumed to hold the info row; if getItemInfo returns null, the old row 0
            // is kept.
            if(infoInfo != null && infos.size() > 0) {
                infos.remove(0);
                infos.add(0, infoInfo);
            }
        }

        List<BaseRvItemInfo> itemItems = getItemItem(data);
        // The empty row is added only when the list is finished, the data has no items and the
        // load is not a Merge. For example, a Reset returning no items with hasMore false leaves
        // the info row plus one empty row.
        if(listStatus == ListStatus.ListFinished && !hasItemItems(data) && itemItems.size() == 0 && attachDataType != AttachDataType.Merge) {
            infos.add(getItemEmpty(data));
        }
        else if(attachDataType == AttachDataType.Merge) {
            // 获取infos和itemItems相等位置
            Pair<Integer, Integer> equalPair = null;
            // Finds the first old row, in list order, that equals any new item; for that row, the
            // first matching new item wins.
            for(int i=0; i<infos.size(); i++) {
                for(int j=0; j<itemItems.size(); j++) {
                    if (isItemEqual(infos.get(i), itemItems.get(j))) {
                        equalPair = new Pair<>(i, j);
                        break;
                    }
                }
                if(equalPair != null) {
                    break;
                }
            }

            QiyiLog.d(TAG, "refreshData 111 : " + equalPair);

            // Assumes the info row, when the data yields one, sits at index 0 and must be skipped
            // during matching edits.
            int infoCnt = getItemInfo(data) != null ? 1 : 0;
            // 无相等项时，替换所有项
            if (equalPair == null) {
                if(infoCnt != 0) {
                    int removeCnt = infos.size() - 1;
                    for (int i = 0; i < removeCnt; i++) {
                        infos.remove(1);
                    }
                }
                else {
                    infos.clear();
                }

                if(itemItems.size() > 0) {
                    for(int i=0; i<itemItems.size(); i++) {
                        infos.add(itemItems.get(i));
                    }
                }
                else {
                    infos.add(getItemEmpty(data));
                }
            }
            else {
                QiyiLog.d(TAG, "refreshData 222 : " + equalPair.first + ", " + equalPair.second);

                // 删除相等以前的项，并添加到相等的位置
                for(int i=infoCnt; i<equalPair.first; i++) {
                    infos.remove(infoCnt);
                }
                // Moves each new item that comes before the match into place and removes it from
                // itemItems, so the list from getItemItem must be mutable and afterwards starts
                // with the matched item.
                for(int i=0; i<equalPair.second; i++) {
                    infos.add(infoCnt +i, itemItems.get(0));
                    itemItems.remove(0);
                }

                // 替换或添加其他项
                int itemIdx = equalPair.second + infoCnt;
                for(int i=0; i<itemItems.size(); i++) {
                    // Past the end of the old rows, the remaining new items are appended.
                    if(itemIdx >= infos.size()) {
                        QiyiLog.d(TAG, "refreshData 333 : " + itemIdx + ", " + infos.size() + ", " + i);
                        infos.add(itemItems.get(i));
                        itemIdx++;
                    }
                    else if(isItemEqual(infos.get(itemIdx), itemItems.get(i))) {
                        infos.remove(itemIdx);
                        infos.add(itemIdx, itemItems.get(i));
                        itemIdx++;
                    }
                    else {
                        // An equal row further on is replaced and the walk goes on after it, so
                        // rows gone from the server stay; without one, the item is inserted here.
                        int equalIdx = itemIdx + 1;
                        while(equalIdx < infos.size() && !isItemEqual(infos.get(equalIdx), itemItems.get(i))) {
                            equalIdx++;
                        }
                        if(equalIdx < infos.size()) {
                            infos.remove(equalIdx);
                            itemIdx = equalIdx;
                        }
                        infos.add(itemIdx, itemItems.get(i));
                        itemIdx++;
                    }
                }
            }
        }
        else {
            // For Append this adds the page after existing rows; for Reset the list was already
            // cleared, giving the info row plus the items.
            infos.addAll(itemItems);
        }

        updateView();
    }

    @Override
    public void obtainMessage(int eventType, Object obj) {
        super.obtainMessage(eventType, obj);

        // 16: 列表项点击
        if(eventType == Constant.REQUEST_CODE_ITEM_CLICK && obj != null) {
            QiyiLog.d(TAG, "obtainMessage : ITEM_CLICK : " + obj);
            // obj must be an Integer position. Reload only when a VIEW_LOAD_ERROR or
            // VIEW_NO_NETWORK placeholder in range is tapped.
            if (!(getInfos().size() <= (Integer) obj) && (getInfos().get((Integer) obj).getViewType() == ItemViewType.VIEW_LOAD_ERROR || getInfos().get((Integer) obj).getViewType() == ItemViewType.VIEW_NO_NETWORK)) {

                // 网络重连，重新加载
                if(NetworkUtil.checkNetwokEnable(getActivity())) {
                    getInfos().clear();
                    updateView();
                    showLoadingView();
                    onAttachData(AttachDataType.Reset);
                }
            }
        }
    }

    protected void refreshByStealth() {
        // Default delay of 1000 ms.
        refreshByStealth(1000);
    }

    protected void refreshByStealth(int delayMillis) {
        // handler is created in initView, so this must not be called before initView has run.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onAttachData(AttachDataType.Merge);
            }
        }, delayMillis);
    }

    /**
     * Implementations must call back with success, the page data and whether more exists; if no
     * call comes, the loading view and pull indicators stay as they are.
     */
    protected abstract void requestData(long idx, RequestDataCallback<List<T>> callback);

    /**
     * Index used by Reset and Merge, and as the starting value of curRequestIdx.
     */
    protected abstract long getInitRequestIdx();

    /**
     * Index used by Append for the next page.
     */
    protected abstract long getNextRequestIdx();

    /**
     * Row identity used by Merge. It is called against every existing row, including the info row,
     * an empty row or placeholders, so it must handle any row type.
     */
    protected abstract boolean isItemEqual(BaseRvItemInfo itemInfo1, BaseRvItemInfo itemInfo2);

    // 顶部接入布局
    protected abstract int attachTitleLayoutId();

    // 底部接入布局
    protected abstract int attachBottomLayoutId();

    // 获取ItemInfo项
    protected abstract BaseRvItemInfo getItemInfo(List<T> data);

    // 数据为空时，获取一项
    protected abstract BaseRvItemInfo getItemEmpty(List<T> data);

    // 获取ItemItem项
    protected abstract List<BaseRvItemInfo> getItemItem(List<T> data);

    // 对应的数据中，是否有ItemItem项
    protected abstract boolean hasItemItems(List<T> data);

    /**
     * hasNext arrives in the fragment as hasMore and decides whether pull-up stays enabled.
     */
    public interface RequestDataCallback<T> {
        void onResult(boolean result, T data, boolean hasNext);
    }

    protected enum ListStatus {
        NotLoaded, ListLoading, ListFinished,
    }

    /**
     * Reset rebuilds all rows, Append adds a page after them, and Merge reconciles a fresh first
     * page with the rows already shown.
     */
    protected enum AttachDataType {
        Reset, Append, Merge,
    }

}
