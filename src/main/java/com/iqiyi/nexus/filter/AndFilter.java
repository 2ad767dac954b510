/*
 * Combines filters, so a packet passes only when each of them passes it.
 */
package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

/**
 * Accepts the packets all its filters accept.
 */
public class AndFilter implements QiyiOneFilter {

    private final QiyiOneFilter[] filters;

    public AndFilter(QiyiOneFilter... filters) {
        this.filters = filters;
    }

    @Override
    public boolean accept(ProtoPackets.QYOneMessage message) {
        // An empty array accepts every packet. The first rejection ends the loop, so later filters
        // are not asked.
        for (QiyiOneFilter filter : filters) {
            if (!filter.accept(message)) {
                return false;
            }
        }
        return true;
    }
}
