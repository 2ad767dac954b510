package com.iqiyi.nexus;

import com.iqiyi.hcim.proto.nano.ProtoPackets;
import com.iqiyi.nexus.filter.QiyiOneFilter;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects the incoming QIM packets its filter accepts, for a caller that waits for an answer.
 */
public class QOneCollector {

    private final Nexus nexus;
    private final QiyiOneFilter filter;
    private final LinkedBlockingQueue<ProtoPackets.QYOneMessage> results = new LinkedBlockingQueue<>();

    QOneCollector(Nexus nexus, QiyiOneFilter filter) {
        this.nexus = nexus;
        this.filter = filter;
    }

    void processPacket(ProtoPackets.QYOneMessage message) {
        if (filter == null || filter.accept(message)) {
            results.offer(message);
        }
    }

    /**
     * The next accepted packet, waiting up to the timeout; null when none came.
     */
    public ProtoPackets.QYOneMessage nextResult(long timeout, TimeUnit unit) throws InterruptedException {
        return results.poll(timeout, unit);
    }

    public void cancel() {
        nexus.removeCollector(this);
    }
}
