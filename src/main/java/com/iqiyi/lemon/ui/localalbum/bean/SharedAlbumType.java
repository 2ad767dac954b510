/*
 * Two constants stored in UiAlbumInfo.sharedAlbumType, which starts out null.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

public enum SharedAlbumType {
    SHARED,
    PERSONAL;

}
