package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

/**
 * Accepts the packets whose element is of the given case.
 */
public class TypeFilter implements QiyiOneFilter {

    private final int elementCase;

    public TypeFilter(int elementCase) {
        this.elementCase = elementCase;
    }

    @Override
    public boolean accept(ProtoPackets.QYOneMessage message) {
        return message.getElementCase() == elementCase;
    }
}
