/*
 * Holds the id, icon, name and description of one plate item for display in the UI.
 */
package com.iqiyi.lemon.ui.feedpublish.model;

import com.iqiyi.lemon.service.data.bean.plate.PlateBean;

/**
 * item info of a plate
 *
 */

public class PlateItemInfo {
    public long id;
    public String icon;
    public String name;
    public String description;
    /**
     * Copies albumName into name, albumIntroduction into description and coverUrl into icon; a
     * null plateBean throws on the first field read.
     */
    public static PlateItemInfo fromPlateBean(PlateBean plateBean) {
        PlateItemInfo item =  new PlateItemInfo();
        item.id = plateBean.id;
        item.name = plateBean.albumName;
        item.description = plateBean.albumIntroduction;
        item.icon = plateBean.coverUrl;
        return item;
    }
}
