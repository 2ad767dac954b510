/*
 * Gathers items from repeated toProcess calls and passes them to onBatch in chunks of at most
 * batchCount. All of its state is guarded by the instance lock. A main-looper timer calls
 * checkBatch every maxDurationMs, and each chunk that leaves items behind schedules another check
 * 300 ms later. Subclasses decide through isPending whether delivery must wait, through isFinished
 * whether a list ends the input, and what onBatch does with each chunk.
 */
package com.iqiyi.lemon.service.mediascanner;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public abstract class BatchService<T> {
    protected static final int DefaultBatchCount = 20;
    protected static final long DefaultMaxDurationMs = 60 * 1000;

    private List<T> batchList;
    private Handler checkingHandler;
    private boolean isProcessFinished = false;
    protected int batchCount;
    protected long maxDurationMs;

    /**
     * Starts the periodic check immediately. The check reposts itself forever, so the Handler
     * keeps a reference to this object.
     */
    protected BatchService(int batchCount, long maxDurationMs) {
        this.batchCount = batchCount;
        this.maxDurationMs = maxDurationMs;
        this.batchList = new ArrayList<>();
        checkingHandler = new Handler(Looper.getMainLooper());
        checkingHandler.postDelayed(new CheckingRunnable(), maxDurationMs);
    }

    private class CheckingRunnable implements Runnable {
        @Override
        public void run() {
            checkBatch();
            checkingHandler.postDelayed(new CheckingRunnable(), maxDurationMs);
        }
    }

    /**
     * isProcessFinished is overwritten on every call with isFinished(list), so only the most
     * recent list decides whether the input has ended.
     */
    protected void toProcess(List<T> list) {
        synchronized (this) {
            if (list != null) {
                batchList.addAll(list);
            }
            isProcessFinished = isFinished(list);
        }

        checkBatch();
    }

    /**
     * A full chunk leaves only when more than batchCount items are queued. With batchCount 20,
     * exactly 20 items wait until the input is finished. Example with batchCount 20, 45 items and
     * a finished input: the first check sends 20 with false and 25 remain, the next sends 20 and 5
     * remain, and the last sends 5 with true and clears the finished flag. If the input is
     * finished but nothing is queued, onBatch still gets an empty list with true.
     */
    protected synchronized void checkBatch() {
        if (isPending()) return;

        List<T> onList = new ArrayList<>();
        if (batchList.size() > batchCount) {
            onList.addAll(batchList.subList(0, batchCount));
            batchList = new ArrayList<>(batchList.subList(batchCount, batchList.size()));
        } else if (isProcessFinished) {
            onList.addAll(batchList);
            batchList.clear();
        }

        if (isProcessFinished) {
            if (batchList.size() > 0) {
                onBatch(onList, false);
                checkingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkBatch();
                    }
                }, 300);
            } else {
                isProcessFinished = false;
                onBatch(onList, true);
            }
        } else {
            if (onList.size() > 0) {
                onBatch(onList, false);
                if (batchList.size() > 0) {
                    checkingHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkBatch();
                        }
                    }, 300);
                }
            }
        }
    }

    protected abstract boolean isPending();
    protected abstract boolean isFinished(List<T> list);
    protected abstract void onBatch(List<T> list, boolean isFinished);

    /**
     * Both helpers wrap their input in a new mutable ArrayList. A null array makes the array
     * version throw NullPointerException.
     */
    public static <T> List<T> toList(T t) {
        List<T> out = new ArrayList<>();
        out.add(t);
        return out;
    }

    public static <T> List<T> toList(T[] t) {
        List<T> out = new ArrayList<>();
        for (T i : t) {
            out.add(i);
        }
        return out;
    }

}
