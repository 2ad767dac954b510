/*
 * Keeps a small in-memory buffer of recent debug lines behind a lazily created singleton. The
 * static d methods separately forward messages to the base core's printer without buffering them.
 * addLog trims the oldest entries so the buffer stays within both an entry count and a character
 * budget, and the readers copy the buffer under the same lock.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.Passport;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * PASSPORT调试日志收集类
 */
public class PassportLog {
    private static final String TAG = "PassportLog";
    private static volatile PassportLog instance = null;

    /**
     * Maximum number of buffered entries, which setLimit may change to a value from 1 to 19.
     */
    private int limit = LIMIT_DEFAULT;
    private static final int LIMIT_DEFAULT = 7;
    private static final int MAX_LENGTH = 20 * 1024;

    private final ReentrantLock lock = new ReentrantLock();
    private final LinkedList<String> queue = new LinkedList<>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("(HH:mm:ss)");
    /**
     * Total characters across queued entries, timestamps included, kept in step with queue under
     * the lock.
     */
    private int length;

    public static PassportLog getInstance() {
        if(instance == null) {
            synchronized (PassportLog.class) {
                if(instance == null) {
                    instance = new PassportLog();
                }
            }
        }
        return instance;
    }

    public static void d(final String tag, final String msg) {
        Passport.basecore().printLog(tag, msg);
    }

    public static void d(final String tag, final String format, Object... args) {
        Passport.basecore().printLog(tag, String.format(format, args));
    }

    private PassportLog(){

    }

    /**
     * Unparseable input leaves v at 0, so it is ignored like any other value outside 1 to 19.
     */
    public void setLimit(String limit) {
        int v = 0;
        try {
            v = Integer.parseInt(limit);
        }catch (Exception e) {
            PassportLog.d(TAG,"setLimit:%s",e.getMessage());
        }
        if(v > 0 && v < 20)
            this.limit = v;
    }

    public void addLog(final String log){
        lock.lock();
        try {
            // Drops the oldest entries until both limits allow one more. For example, with limit 7
            // and seven entries queued, the first is removed before the new one is added.
            while(queue.size() >= limit || length >= MAX_LENGTH) {
                String p = queue.poll();
                length -= p.length();
            }
            String n = dateFormat.format(new Date()) + log;
            queue.offer(n);
            length += n.length();
        }finally {
            lock.unlock();
        }
    }

    public String getLogs(){
        lock.lock();
        try {
            return queue.toString();
        }finally {
            lock.unlock();
        }
    }

    /**
     * Returns a copy ordered newest first, unlike getLogs, which prints oldest first.
     */
    public LinkedList<String> getLogQueue(){
        LinkedList<String> list = new LinkedList<>();
        lock.lock();
        try {
            list.addAll(queue);
        }finally {
            lock.unlock();
        }
        Collections.reverse(list);
        return list;
    }
}
