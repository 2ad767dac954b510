/*
 * Base list screen built on BaseUiFragment. initView binds title, body, bottom, status-bar and
 * page containers around a PullRecyclerView, which uses a grid whose span sizes come from
 * RvViewManager by item view type. The fragment owns one infos list and shares it by reference
 * with the adapter and attachData. Subclasses fill it in attachData, then call updateView or
 * updateViewByPosition, which post adapter notifications to the UI thread. attachData runs on
 * resume and 300 ms after the fragment becomes visible, both only while isAutoRefresh is true.
 */
package com.iqiyi.lemon.common.fragment;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.widget.UiHandler;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvAdapter;
import com.iqiyi.lemon.common.widget.recyclerview.BaseRvItemInfo;
import com.iqiyi.lemon.common.widget.recyclerview.FloatingDecoration;
import com.iqiyi.lemon.common.widget.recyclerview.NpaGridLayoutManager;
import com.iqiyi.lemon.common.widget.recyclerview.PullRecyclerView;
import com.iqiyi.lemon.common.widget.recyclerview.RvViewManager;
import com.iqiyi.lemon.ui.localalbum.view.LoadingView;
import com.iqiyi.lemon.utils.DensityUtil;

import java.util.ArrayList;

public abstract class BaseRvFragment extends BaseUiFragment {

    protected PullRecyclerView recyclerView;
    protected BaseRvAdapter adapter;
    /**
     * Kept across view recreation: each new adapter from initView is given this same list, so
     * loaded items outlive onDestroyView.
     */
    private final ArrayList<BaseRvItemInfo> infos = new ArrayList<>();
    private LoadingView loadingView;
    private RelativeLayout rl_title;
    private RelativeLayout rl_body;
    private RelativeLayout rl_bottom;
    private RelativeLayout rl_statusBar;
    private RelativeLayout rl_page;
    /**
     * Last value passed to setUserVisibleHint; false until that is first called.
     */
    private boolean isVisibleToUser;
    private GridLayoutManager mGridLayoutLayoutManager;
    private FloatingDecoration floatingDecoration;

    private UiHandler uiHandler = new UiHandler();

    /**
     * When false, neither onResume nor setUserVisibleHint calls attachData, so subclasses must
     * load data themselves.
     */
    protected boolean isAutoRefresh = true;


    public String getStatisticPage() {
        return super.getStatisticPage();
    }

    public String getStatisticCe() {
        return super.getStatisticCe();
    }

    public void setAutoRefresh(boolean autoRefresh) {
        isAutoRefresh = autoRefresh;
    }

    @Override
    protected int attachLayoutId() {
        return R.layout.fragment_recycleview;
    }

    @Override
    protected void initView(View view, LayoutInflater inflater) {
        logDebug("initView()");
        super.initView(view, inflater);
        rl_title = (RelativeLayout) view.findViewById(R.id.rl_title);
        rl_bottom = (RelativeLayout) view.findViewById(R.id.rl_bottom);
        rl_body = (RelativeLayout) view.findViewById(R.id.rl_body);
        rl_statusBar = (RelativeLayout) view.findViewById(R.id.rl_statusBar);
        rl_page = (RelativeLayout) view.findViewById(R.id.rl_page);
        recyclerView = (PullRecyclerView) view.findViewById(R.id.recycleView);
        // Item animations are off, and pulling in either direction is disabled by default.
        recyclerView.setItemAnimator(null);
        recyclerView.setCanPullDown(false);
        recyclerView.setCanPullUp(false);

        // The layout manager is created once per view; its span lookup is bound to the current
        // infos.
        if (mGridLayoutLayoutManager == null) {
            mGridLayoutLayoutManager = new NpaGridLayoutManager(getContext(), RvViewManager.getInstance().getSpanCounts());
        }
        // Bound anew on every initView. A position's span size is looked up by its item's view
        // type: with a span count of 4, a type mapped to 4 fills a row and one mapped to 1 fits
        // four per row. Positions past infos.size() get 0.
        mGridLayoutLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < infos.size()) {
                    return RvViewManager.getInstance().getSpanSize(infos.get(position).getViewType());
                } else {
                    return 0;
                }
            }
        });
        recyclerView.setLayoutManager(mGridLayoutLayoutManager);

        // A fresh adapter for each view, handed the shared infos list.
        adapter = new BaseRvAdapter(this, infos);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;
        // attachData runs 300 ms later on uiHandler whether or not a view exists yet. Because
        // onResume also calls attachData, a fragment resumed while visible can receive both calls.
        if (isVisibleToUser && isAutoRefresh) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    attachData(infos);
                }
            }, 300);
        }
    }

    protected boolean isVisibleToUser() {
        return isVisibleToUser;
    }


    /**
     * 刷新
     */
    protected void updateView() {
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } else {
            logDebug("updateView:getActivity() = null");
        }
    }


    /**
     * 刷新
     */
    protected void updateViewByPosition(int position) {
        // Refreshes one item as a range of count 1.
        updateViewByPosition(position, 1);
    }

    /**
     * 刷新
     */
    protected void updateViewByPosition(final int positionStart, final int count) {
        if (null != getActivity() && !getActivity().isFinishing()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Skipped while the RecyclerView is in a layout pass, since RecyclerView
                    // rejects change notifications then; the change is dropped, not retried.
                    if (getRecyclerView().getView().isComputingLayout()) {
                        return;
                    }
                    adapter.notifyItemRangeChanged(positionStart, count);
                }
            });
        } else {
            logDebug("updateViewByPosition:error!");
        }
    }

    /**
     * 增加TitleBar
     */
    protected void addTitleBar(int layout) {
        logDebug("hideTitleBar()");
        // Inflates into rl_title with attachToRoot true, so repeated calls stack several bars in
        // that container.
        getActivity().getLayoutInflater().inflate(layout, rl_title, true);
    }

    /**
     * 显示TitleBar
     */
    protected void showTitleBar() {
        rl_title.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏TitleBar
     */
    protected void hideTitleBar() {
        rl_title.setVisibility(View.GONE);
    }

    /**
     * 透明时更换状态栏背景颜色
     */
    protected void showStatusBarBgWhenTransparent() {
        rl_statusBar.setVisibility(View.VISIBLE);
        // The strip's height is set from DensityUtil.getStatusHeight so it matches the device
        // status bar.
        rl_statusBar.getLayoutParams().height = DensityUtil.getStatusHeight(getContext());
    }

    /**
     * 显示LoadingView
     */
    public void showLoadingView() {
        // The LoadingView is created lazily over the body container and shared with
        // hideLoadingView and getLoadingView; show is skipped when it is already showing.
        if (null == loadingView) {
            loadingView = new LoadingView(this, getBodyView());
        }
        if (!loadingView.isShowing()) {
            loadingView.show();
        }
    }

    /**
     * 隐藏LoadingView
     */
    public void hideLoadingView() {
        if (null != loadingView && loadingView.isShowing()) {
            loadingView.dismiss();
        }
    }

    protected LoadingView getLoadingView() {
        if (null == loadingView) {
            loadingView = new LoadingView(this, getBodyView());
        }
        return loadingView;
    }

    protected ViewGroup getBottomView() {
        return rl_bottom;
    }


    protected ViewGroup getBodyView() {
        return rl_body;
    }


    protected ViewGroup getTitleView() {
        return rl_title;
    }

    protected PullRecyclerView getRecyclerView() {
        return recyclerView;
    }

    protected ArrayList<BaseRvItemInfo> getInfos() {
        return infos;
    }


    /**
     * 添加infos的数据,并更新UI
     *
     * @param infos
     */
    protected abstract void attachData(ArrayList<BaseRvItemInfo> infos);

    @Override
    public void onResume() {
        super.onResume();
        logDebug("onResume:getUserVisibleHint = " + getUserVisibleHint());
        // Reloads on every resume while the user-visible hint is true, which is the default for a
        // fragment whose hint is never set.
        if (getUserVisibleHint() && isAutoRefresh) {
            attachData(infos);
        }
    }

    @Override
    protected String tag() {
        return "BaseRvFragment";
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logDebug("onAttach()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view, so the next initView builds a new layout manager for the new
        // RecyclerView, because a layout manager cannot be attached to two of them.
        mGridLayoutLayoutManager = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logDebug("onDetach()");
    }

    protected Fragment getFragment() {
        return this;
    }

    public void setBackgroundColor(@ColorInt int color) {
        rl_body.setBackgroundColor(color);
    }

    public void setRvFloatingValid(boolean isValid) {
        if (isValid) {
            // One decoration is created lazily and reused, so disabling removes the same object
            // that enabling added.
            if (null == floatingDecoration) {
                floatingDecoration = new FloatingDecoration();
            }
            recyclerView.addItemDecoration(floatingDecoration);
        } else {
            if (null != floatingDecoration) {
                recyclerView.removeItemDecoration(floatingDecoration);
            }
        }
    }

    public interface RvCallBack {
        void OnFinished(int rsp, Object obj);
    }

    protected int[] getRecyclerViewPosition() {
        // Screen coordinates of the list's top-left corner as {x, y}.
        int[] location = new int[2];
        recyclerView.getLocationOnScreen(location);
        return location;
    }
    protected void setClipChildren(boolean isClip) {
        // Applied at the page, the wrapper and its inner view, so drawing beyond child bounds is
        // clipped, or allowed, at every level.
        rl_page.setClipChildren(isClip);
        recyclerView.setClipChildren(isClip);
        recyclerView.getView().setClipChildren(isClip);
    }
}
