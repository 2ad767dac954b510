package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

/**
 * Accepts the packets whose element has the given id.
 */
public class IdFilter implements QiyiOneFilter {

    private final String id;

    public IdFilter(String id) {
        this.id = id;
    }

    @Override
    public boolean accept(ProtoPackets.QYOneMessage message) {
        return message.getElement() != null && message.getElement().mId.equals(id);
    }
}
