/*
 * Plain data holder for a plate: its id, admin user id, album name and introduction, and
 * background, icon and cover image URLs.
 */
package com.iqiyi.lemon.service.data.bean.plate;

import com.iqiyi.lemon.service.data.bean.BaseBean;

public class PlateBean extends BaseBean {

    public long id;
    public long adminUid;
    public String bgUrl;
    public String albumName;
    public String iconUrl;
    public String coverUrl;
    public String albumIntroduction;


    public PlateBean() {
    }
}
