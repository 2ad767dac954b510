/*
 * Builds a startup-status statistic entry: the common and "os" fields from the base classes, the
 * caller's "t" and "tm", and "re" and "rid" values read from StatisticUtil at construction time.
 */
package com.iqiyi.lemon.service.statistics.entry;

import com.iqiyi.lemon.service.statistics.StatisticUtil;

public class AppStartupStatisticEntry extends BaseAppStatusStatisticEntry{

    public AppStartupStatisticEntry(String type, String time) {
        super();

        /* t */
        addProperty("t", type);

        /* re */
        addProperty("re", StatisticUtil.getRe());

        /* tm */
        addProperty("tm", time);

        /* rid */
        addProperty("rid", StatisticUtil.getRid());
    }

    /**
     * Sets only the inherited fields, so t, re, tm and rid are absent.
     */
    public AppStartupStatisticEntry() {
    }
}
