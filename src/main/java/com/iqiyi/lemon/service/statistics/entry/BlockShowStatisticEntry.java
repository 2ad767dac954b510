/*
 * Records a show event (type "21") for a block, with its position, its gifID and an item list that
 * falls back to the gifID.
 */
package com.iqiyi.lemon.service.statistics.entry;

import com.iqiyi.lemon.utils.StringUtil;

public class BlockShowStatisticEntry extends BaseActStatisticEntry{

    public BlockShowStatisticEntry(String ce, String rpage, String block, String position, String gifID, String itemlist) {
        super(ce, "21", rpage);

        /* block */
        addProperty("block", block);

        /* position */
        addProperty("position", position);

        /* gifID */
        addProperty("gifID", gifID);

        /* itemlist, falls back to gifID */
        if(!StringUtil.isEmpty(itemlist)) {
            // An itemlist that StringUtil.isEmpty rejects is replaced by gifID, so the key is
            // written either way. String.valueOf returns a non-null string unchanged.
            addProperty("itemlist", String.valueOf(itemlist));
        } else {
            addProperty("itemlist", gifID);
        }
    }

    /**
     * Sets only the common fields; none of the action or block keys are added.
     */
    public BlockShowStatisticEntry() {
    }
}
