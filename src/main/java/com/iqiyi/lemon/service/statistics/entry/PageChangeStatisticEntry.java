/*
 * Records a page-change event (type "22") for rpage, adding the caller's s4 and albumid values.
 */
package com.iqiyi.lemon.service.statistics.entry;

public class PageChangeStatisticEntry extends BaseActStatisticEntry{

    public PageChangeStatisticEntry(String ce, String rpage, String s4, String albumid) {
        super(ce, "22", rpage);

        /* s4 */
        addProperty("s4", s4);

        /* albumid */
        addProperty("albumid", albumid);
    }

    /**
     * Sets only the common fields.
     */
    public PageChangeStatisticEntry() {
    }
}
