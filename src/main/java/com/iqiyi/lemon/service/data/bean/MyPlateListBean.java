/*
 * Lists albums, reusing the inner, non-static PlateListBean.AlbumBean.
 */
package com.iqiyi.lemon.service.data.bean;

import java.util.List;

public class MyPlateListBean extends BaseBean {
    public String code;
    public List<PlateListBean.AlbumBean> data;
    public String msg;
}
