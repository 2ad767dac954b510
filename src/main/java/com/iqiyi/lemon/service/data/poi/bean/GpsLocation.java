package com.iqiyi.lemon.service.data.poi.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

/**
 * One coordinate of the body of LemonServerApi.getPois. The server keys its answer by
 * latitude + ";" + longitude.
 */
public class GpsLocation extends BaseBean {
    private double latitude;
    private double longitude;

    public GpsLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
