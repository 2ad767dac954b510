package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout (not served): a view shown below the content while pulling up.
 */
public interface RefreshFooter extends RefreshInternal {
    /**
     * @return whether the footer shows the no-more-data state
     */
    boolean setNoMoreData(boolean noMoreData);
}
