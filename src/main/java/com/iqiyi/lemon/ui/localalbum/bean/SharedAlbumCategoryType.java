/*
 * Category constants; NONE is the starting value in UiAlbumInfo and UiFeedInfo.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

public enum SharedAlbumCategoryType {
    STUDENT_SOCIETY,
    CLASS,
    CLOCKIN,
    OPERATION,
    OTHER,
    NONE
}
