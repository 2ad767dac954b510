/*
 * Holds one statistic record as a Properties map of string keys to values. The base constructor
 * fills the common fields from StatisticUtil, subclass constructors then add their own through
 * addProperty, and getProperties exposes the finished map. getId joins the stime and rn values
 * into a single key string.
 */
package com.iqiyi.lemon.service.statistics.entry;

import com.iqiyi.lemon.service.statistics.StatisticUtil;
import com.iqiyi.lemon.utils.StringUtil;

import java.util.Properties;

public class BaseStatisticEntry {

    /**
     * Written by every constructor in the hierarchy and returned directly by getProperties.
     */
    protected Properties mProperties;

    public Properties getProperties() {
        return mProperties;
    }

    /**
     * Keys that StringUtil.isEmpty rejects are dropped silently. Values pass through
     * StatisticUtil.checkNull first. Because Properties is a Hashtable, a repeated key overwrites
     * the earlier value, so a later call wins.
     */
    protected void addProperty(String key, String value) {
        if (StringUtil.isEmpty(key)) {
            return;
        }
        mProperties.put(key, StatisticUtil.checkNull(value));
    }

    public BaseStatisticEntry() {
        // This must be created before any addProperty call, because subclass constructors run
        // after this one and write into the same map.
        mProperties = new Properties();

        // u
        addProperty("u", StatisticUtil.getU());

        // pu
        addProperty("pu", StatisticUtil.getPu());

        // rn
        addProperty("rn", StatisticUtil.getRn());

        // p1
        addProperty("p1", StatisticUtil.getP1());

        // v
        addProperty("v", StatisticUtil.getV());

        // dfp
        addProperty("dfp", StatisticUtil.getDfp());

        // de
        addProperty("de", StatisticUtil.getDe());

        // stime
        addProperty("stime", StatisticUtil.getStime());

        // iqid
        addProperty("iqid", StatisticUtil.getIqid());

        // biqid
        addProperty("biqid", StatisticUtil.getBiqid());

        // mkey
        addProperty("mkey", StatisticUtil.getMkey());
    }

    public String getId() {
        // For example, stime "1000" and rn "7" give "1000_7". Properties.getProperty returns null
        // for an absent key, which would appear as "null" in the string.
        return mProperties.getProperty("stime") + "_" + mProperties.getProperty("rn");
    }
}
