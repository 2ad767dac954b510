/*
 * A LinearLayout that inflates a pull layout holding a BaseRecyclerView, a NormalHeaderView and a
 * NormalFooterView inside a PullRefreshLayout. It turns header refresh and footer load events into
 * OnRefreshListener callbacks. Both directions stay disabled until setCanPullDown or setCanPullUp
 * enables them, and while disabled an event is completed at once instead of forwarded. A forwarded
 * refresh ends only when the caller invokes onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package com.iqiyi.lemon.common.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.iqiyi.lemon.R;
import com.iqiyi.lemon.common.QiyiLog;
import com.iqiyi.lemon.common.widget.pullview.layout.BaseFooterView;
import com.iqiyi.lemon.common.widget.pullview.layout.BaseHeaderView;
import com.iqiyi.lemon.common.widget.pullview.layout.NormalFooterView;
import com.iqiyi.lemon.common.widget.pullview.layout.NormalHeaderView;
import com.iqiyi.lemon.common.widget.pullview.layout.PullRefreshLayout;
import com.iqiyi.lemon.utils.DensityUtil;

public abstract class PullBaseView extends LinearLayout
        implements BaseHeaderView.OnRefreshListener,
        BaseFooterView.OnLoadListener{
    //绑定的view
    private View pullView;
    //recycler布局
    public BaseRecyclerView mRecyclerView;
    protected NormalHeaderView headerView;
    protected NormalFooterView footerView;
    private LayoutInflater mInflater;
    private PullRefreshLayout pullRefreshLayout;

    /**
     * Both start false, so onRefresh and onLoad complete immediately until enabled.
     */
    private boolean isCanPullUp = false;
    private boolean isCanPullDown = false;
    private OnRefreshListener refreshListener;

    public PullBaseView(Context context) {
        super(context);
    }

    public PullBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NormalHeaderView getHeaderView() {
        return headerView;
    }

    public NormalFooterView getFooterView() {
        return footerView;
    }

    private void init(Context context, AttributeSet attrs) {
        mInflater = LayoutInflater.from(getContext());

        // Inflated without attaching, then added explicitly below as this layout's child.
        pullView = mInflater.inflate(R.layout.layout_pullview, this, false);
        mRecyclerView = (BaseRecyclerView) pullView.findViewById(R.id.recyclerView);
        headerView = (NormalHeaderView) pullView.findViewById(R.id.header);
        footerView = (NormalFooterView) pullView.findViewById(R.id.footer);

        mRecyclerView.setOverScrollMode(OVER_SCROLL_NEVER);

        addView(pullView);
        // This view listens to both header and footer, so their events arrive in onRefresh and
        // onLoad.
        headerView.setOnRefreshListener(this);
        footerView.setOnLoadListener(this);
        pullRefreshLayout = (PullRefreshLayout) pullView.findViewById(R.id.pullRefreshLayout);

    }

    @Override
    protected void onFinishInflate() {
        logDebug("onFinishInflate()");
        super.onFinishInflate();
    }

    protected void logDebug(String msg) {
        QiyiLog.d("PullBaseView", msg);
    }


    public void onHeaderRefreshComplete() {
        logDebug("onHeaderRefreshComplete()");
        headerView.stopRefresh();

    }

    public void onFooterRefreshComplete() {
        logDebug("onFooterRefreshComplete()");
        footerView.stopLoad();

    }

    /**
     * Sets the footer height to 60 dp in pixels plus the margin: at density 3 with 30 px, 180 + 30
     * = 210. The footer must have FrameLayout params, and the existing params object is changed in
     * place.
     */
    public void setRefreshFooterBottomMargin(int marginBottom) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) footerView.getLayoutParams();
        layoutParams.height = DensityUtil.dip2px(getContext(),60) + marginBottom;
    }


    /**
     * 刷新回调
     */
    public interface OnRefreshListener {
        void onHeaderRefresh(PullBaseView view);

        void onFooterRefresh(PullBaseView view);
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }


    /**
     * Also hides the footer with GONE when disabled and tells the PullRefreshLayout whether a
     * footer exists.
     */
    public void setCanPullUp(boolean canPullUp) {
        logDebug("setCanPullUp: canPullUp = " + canPullUp);
        isCanPullUp = canPullUp;
        footerView.setVisibility(isCanPullUp ? VISIBLE : GONE);
        pullRefreshLayout.setHasFooter(isCanPullUp);
    }

    /**
     * Besides visibility, this updates both whether a header exists and whether it can be pulled.
     */
    public void setCanPullDown(boolean canPullDown) {
        logDebug("setCanPullDown: canPullDown = " + canPullDown);
        isCanPullDown = canPullDown;
        headerView.setVisibility(isCanPullDown ? VISIBLE : GONE);
        pullRefreshLayout.setHasHeader(isCanPullDown);
        pullRefreshLayout.setHeadCanPullDown(isCanPullDown);
    }

    /**
     * When enabled but no listener is set, nothing is called, so stopLoad runs only once
     * onFooterRefreshComplete is invoked.
     */
    @Override
    public void onLoad(BaseFooterView smoothView) {
        if (!isCanPullUp) {
            onFooterRefreshComplete();
            return;
        }
        if (refreshListener != null) {
            refreshListener.onFooterRefresh(this);
        }
    }

    /**
     * Same rule for the header: disabled pulls finish at once, enabled ones wait for
     * onHeaderRefreshComplete.
     */
    @Override
    public void onRefresh(BaseHeaderView smoothView) {
        if (!isCanPullDown) {
            onHeaderRefreshComplete();
            return;
        }
        if (refreshListener != null) {
            refreshListener.onHeaderRefresh(this);
        }
    }
}
