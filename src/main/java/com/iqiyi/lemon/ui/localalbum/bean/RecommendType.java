/*
 * Two constants, ALBUM and POST, stored in the recommendType field of UiFeedInfo.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

public enum RecommendType {
    ALBUM,
    POST ;
}
