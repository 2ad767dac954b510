/*
 * Four role constants held by UiAlbumInfo; NULL is a real constant, unlike the unset field.
 */
package com.iqiyi.lemon.ui.localalbum.bean;

public enum Role {
    OWER, MEMBER, VISITOR, NULL
}
