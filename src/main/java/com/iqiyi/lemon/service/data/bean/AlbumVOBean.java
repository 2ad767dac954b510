/*
 * Builds an album's values from constructor arguments. Its fields are package-private and have no
 * accessors, so they are set only by the two constructors or by code in this package.
 */
package com.iqiyi.lemon.service.data.bean;

public class AlbumVOBean extends BaseBean {
    String albumName;
    String albumIntroduction;
    int albumCategoryType;
    String albumTypeEnum;
    String albumAnnouncement;

    public AlbumVOBean(String albumName, String albumIntroduction, int albumCategoryType,
                       String albumTypeEnum, String albumAnnouncement) {
        this.albumName = albumName;
        this.albumIntroduction = albumIntroduction;
        this.albumCategoryType = albumCategoryType;
        this.albumTypeEnum = albumTypeEnum;
        this.albumAnnouncement = albumAnnouncement;
    }

    /**
     * Shorter form that fills in category type 0, type enum "1" and an empty announcement.
     */
    public AlbumVOBean(String albumName, String albumIntroduction) {
        this.albumName = albumName;
        this.albumIntroduction = albumIntroduction;
        albumCategoryType = 0;
        albumTypeEnum = "1";
        albumAnnouncement = "";
    }
}
