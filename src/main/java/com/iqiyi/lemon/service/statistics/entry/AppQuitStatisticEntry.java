/*
 * Builds a quit-status statistic entry: the common and "os" fields from the base classes, plus the
 * caller's "t" and "tm" values.
 */
package com.iqiyi.lemon.service.statistics.entry;

public class AppQuitStatisticEntry extends BaseAppStatusStatisticEntry{

    public AppQuitStatisticEntry(String type, String time) {
        super();

        /* t */
        addProperty("t", type);

        /* tm */
        addProperty("tm", time);
    }

    /**
     * Sets only the inherited fields, so "t" and "tm" are absent from the entry.
     */
    public AppQuitStatisticEntry() {
    }
}
