package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout (not served): the states of a refresh layout.
 */
public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    PullUpToLoad,
    ReleaseToLoad,
    Loading,
    LoadFinish
}
