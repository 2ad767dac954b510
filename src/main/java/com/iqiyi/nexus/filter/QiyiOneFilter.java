/*
 * Predicate that decides which incoming QIM packets a collector keeps.
 */
package com.iqiyi.nexus.filter;

import com.iqiyi.hcim.proto.nano.ProtoPackets;

public interface QiyiOneFilter {

    boolean accept(ProtoPackets.QYOneMessage message);
}
