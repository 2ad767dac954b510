package com.iqiyi.lemon.service.data.poi.bean;

import com.iqiyi.lemon.service.data.bean.BaseBean;

import java.util.List;

/**
 * The place of one coordinate, as the server answers it under "data" of the POI query: the
 * address of the spot and the named places around it. PoiApi sets key to the coordinate asked.
 */
public class PoiResult extends BaseBean {
    public String key;
    public AddressComponent addressComponent;
    public List<Poi> pois;

    public void setKey(String key) {
        this.key = key;
    }

    public AddressComponent getAddressComponent() {
        return addressComponent;
    }

    public List<Poi> getPois() {
        return pois;
    }

    public static class AddressComponent extends BaseBean {
        public String country;
        public String province;
        public String city;
        public String district;
        public String town;

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getTown() {
            return town;
        }
    }

    /**
     * A named place near the coordinate; distance is how far it lies from it.
     */
    public static class Poi extends BaseBean {
        public String name;
        public double distance;

        public String getName() {
            return name;
        }

        public double getDistance() {
            return distance;
        }
    }
}
