/*
 * Base class for action entries. On top of the common fields it records "ce", the event type "t",
 * "rpage" and an "hu" value read from StatisticUtil. The subclasses fix "t" to "20", "21" or "22".
 */
package com.iqiyi.lemon.service.statistics.entry;

import com.iqiyi.lemon.service.statistics.StatisticUtil;

public class BaseActStatisticEntry extends BaseStatisticEntry{

    /**
     * @param type :
     *             20:点击事件
     *             21:展现事件
     *             22:跳转事件
     */
    public BaseActStatisticEntry(String ce, String type, String rpage) {
        super();

        /* ce */
        addProperty("ce", ce);

        /* t */
        addProperty("t", type);

        /* rpage */
        addProperty("rpage", rpage);

        /* hu */
        addProperty("hu", StatisticUtil.getHu());
    }

    /**
     * Adds none of ce, t, rpage or hu. Only the common fields from the base constructor are set.
     */
    public BaseActStatisticEntry() {
    }
}
