/*
 * Wraps SmartRefreshLayout with simpler switch names and a single listener interface that covers
 * both pull-down refresh and pull-up load-more. It also gives a 300 ms delayed finish for each
 * direction and a typed accessor for the installed header.
 */
package com.iqiyi.lemon.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.iqiyi.lemon.common.QiyiLog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * 支持上拉下拉刷新
 * SmartRefreshLayout
 */
public class UiRefreshLayout extends SmartRefreshLayout {
    private final String TAG = "UiRefreshLayout";
    public UiRefreshLayout(Context context) {
        super(context);
    }

    public UiRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UiRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置刷新layout的背景，其实就是刷新header的背景
     * @param color
     */
    public void setHeaderBgColor(int color) {
        // Sets the background of the whole layout, which is what shows behind the header while it
        // is pulled.
        setBackgroundColor(color);
    }

    /**
     * 是否能够下拉刷新
     * @param val
     */
    public void setCanPullDown(boolean val) {
        setEnableRefresh(val);
    }

    /**
     * 是否能够上拉刷新
     * @param val
     */
    public void setCanPullUp(boolean val) {
        setEnableLoadMore(val);
    }

    /**
     * A null listener is ignored, so any listeners set earlier stay in place. A non-null one is
     * registered for both refresh and load-more.
     */
    public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
        if (onRefreshListener == null) {
            return;
        }

        setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                onRefreshListener.onHeaderRefresh();
            }
        });

        setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                onRefreshListener.onFooterRefresh();
            }
        });
    }

    public void onHeaderRefreshComplete() {
        logDebug("onHeaderRefreshComplete()");
        // The layout finishes after a 300 ms delay and reports success, so the header's onFinish
        // receives true.
        finishRefresh(300, true);
    }

    public UiRefreshHeader getUiRefreshHeader(){
        // The cast fails if the installed header is not a UiRefreshHeader.
        return (UiRefreshHeader)mRefreshHeader;
    }

    public void onFooterRefreshComplete() {
        logDebug("onFooterRefreshComplete()");
        // Load-more finishes after a 300 ms delay, after which the footer's onFinish is called.
        finishLoadMore(300);
    }

    public interface OnRefreshListener {
        void onHeaderRefresh();

        void onFooterRefresh();
    }

    private void logDebug(String msg) {
        QiyiLog.d(TAG, msg);
    }
}
