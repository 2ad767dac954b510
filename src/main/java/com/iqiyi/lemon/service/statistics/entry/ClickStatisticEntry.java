/*
 * Records a click event (type "20") carrying the caller's block, rseat, position, gif id,
 * is_local, feedid and albumid values.
 */
package com.iqiyi.lemon.service.statistics.entry;

public class ClickStatisticEntry extends BaseActStatisticEntry{

    public ClickStatisticEntry(String ce, String rpage, String block, String rseat, String position, String gifId, String is_local, String feedid, String albumid) {
        // Fixes "t" to "20". The body then stores each argument under its own key, writes "r" as
        // an empty string on every entry, and stores gifId under the lowercase key "gifid".
        super(ce, "20", rpage);

        /* block */
        addProperty("block", block);

        /* rseat */
        addProperty("rseat", rseat);

        /* position */
        addProperty("position", position);

        /* r */
        addProperty("r", "");

        /* gifId */
        addProperty("gifid", gifId);

        /* is_local */
        addProperty("is_local", is_local);

        /* feedid */
        addProperty("feedid", feedid);

        /* albumid */
        addProperty("albumid", albumid);
    }

    /**
     * Sets only the common fields; none of the click keys are added.
     */
    public ClickStatisticEntry() {
    }
}
