/*
 * Plain holder for one album category's name, numeric type, description and cover image, filled
 * from a service bean for the UI.
 */
package com.iqiyi.lemon.ui.sharedalbum.model;

import com.iqiyi.lemon.service.data.bean.AlbumTypeBean;

/**
 * 相册类型信息
 */

public class AlbumTypeInfo {
    // 相册类型名字
    private String albumTypeName;
    // 相册类型
    private int albumType;
    // 相册类型描述
    private String albumTypeDesc;
    // 相册类型封面图
    private String albumTypeIcon;

    public String getAlbumTypeName() {
        return albumTypeName;
    }

    public void setAlbumTypeName(String albumTypeName) {
        this.albumTypeName = albumTypeName;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public String getAlbumTypeDesc() {
        return albumTypeDesc;
    }

    public void setAlbumTypeDesc(String albumTypeDesc) {
        this.albumTypeDesc = albumTypeDesc;
    }

    public String getAlbumTypeIcon() {
        return albumTypeIcon;
    }

    public void setAlbumTypeIcon(String albumTypeIcon) {
        this.albumTypeIcon = albumTypeIcon;
    }

    // 将AlbumTypeBean中的数据转为该对象，将数据提供给UI层
    public static AlbumTypeInfo convertAlbumTypeData(AlbumTypeBean.AlbumTypeDataItemBean data){
        // The fields are copied one by one: categoryName becomes the name, type becomes the type,
        // categoryDescription becomes the description and backgroundUrl becomes the icon. A null
        // data argument throws a NullPointerException here.
        AlbumTypeInfo info = new AlbumTypeInfo();
        info.setAlbumTypeName(data.categoryName);
        info.setAlbumType(data.type);
        info.setAlbumTypeDesc(data.categoryDescription);
        info.setAlbumTypeIcon(data.backgroundUrl);
        return info;
    }

}
