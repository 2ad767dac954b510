package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout (not served): a view shown above the content while pulling down.
 */
public interface RefreshHeader extends RefreshInternal {
}
