package com.scwang.smartrefresh.layout.constant;

/**
 * Stand-in for SmartRefreshLayout (not served): how a header or footer moves while pulled. This
 * stand-in moves every header and footer with the content.
 */
public enum SpinnerStyle {
    Translate
}
