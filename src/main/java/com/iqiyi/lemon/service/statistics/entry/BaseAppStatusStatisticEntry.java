/*
 * Adds an "os" value from StatisticUtil after the common fields, forming the shared base for the
 * startup and quit entries.
 */
package com.iqiyi.lemon.service.statistics.entry;

import com.iqiyi.lemon.service.statistics.StatisticUtil;

public class BaseAppStatusStatisticEntry extends BaseStatisticEntry{

    public BaseAppStatusStatisticEntry() {
        super();

        /* os */
        addProperty("os", StatisticUtil.getOS());
    }
}
