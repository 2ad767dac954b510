/*
 * Contract for a query that can be started and cancelled and that reports through a QueryCallback,
 * with its status stored as a QueryStatus integer.
 */
package com.iqiyi.lemon.service.mediascanner.query;

public interface Query
{
    void setQueryCallback(QueryCallback callback);

    boolean start();

    boolean cancel();

    int getStatus();

    void setStatus(int status);

    enum QueryStatus
    {
        Idle(1),// idle
        Started(2), // started
        Finished(3), // finished
        Canceled(4);

        /**
         * Values 1 to 4, stored and compared through setStatus and getStatus.
         */
        public int val;

        QueryStatus(int val)
        {
            this.val = val;
        }
    }
}
