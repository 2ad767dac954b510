/*
 * Singleton front for a native logging library. GetInstance creates the object and configures the
 * native logger before handing it out. After that, qlLog writes entries, and the level and mode
 * can be changed at run time.
 */
package com.iqiyi.lemon.service;

import com.iqiyi.lemon.app.LemonApplication;

public class QyLog {

    public static class QlProcessType {
        public final static int PROCESS_NORMAL = 0;
        public final static int PROCESS_CLIENT = 1;
        public final static int PROCESS_SERVER = 2;
    }

    public static class QlLogMode {
        public final static int LOG_NOLOG = 0;
        public final static int LOG_HYBRID = 1;
        public final static int LOG_CONSOLE = 2;
        public final static int LOG_FILEOUTPUT = 4;
    }

    public static class QlLogLevel {
        public final static int LOG_UNKNOWN = 0;
        public final static int LOG_DEFAULT = 1;
        public final static int LOG_VERBOSE = 2;
        public final static int LOG_DEBUG = 3;
        public final static int LOG_INFO = 4;
        public final static int LOG_WARN = 5;
        public final static int LOG_ERROR = 6;
        public final static int LOG_FATAL = 7;
        public final static int LOG_SILENT = 8;
        public final static int LOG_DYNAMIC = 9;
    }

    /**
     * qlGetLog returns nothing, so any log text it yields must come back through this holder's
     * data field.
     */
    public static class ql_buffer {
        public String data;
    }

    private static volatile QyLog instance = null;

    private QyLog() {

    }

    public static QyLog GetInstance() {
        if(instance == null) {
            synchronized(QyLog.class) {
                if(instance == null) {
                    QyLog log = new QyLog();
                    // Configured for a normal process, file output and verbose level, writing
                    // under the application's files directory.
                    log.qlInit(QlProcessType.PROCESS_NORMAL, QlLogMode.LOG_FILEOUTPUT, QlLogLevel.LOG_VERBOSE, LemonApplication.getInstance().getFilesDir().getPath());
                    // Assigned to the volatile field only after qlInit returns, so no other thread
                    // can obtain an unconfigured logger.
                    instance = log;

                }
            }
        }

        return instance;
    }

    static {
        System.loadLibrary("jniqiyilog");
    }

    public native void qlInit(int nProcessType, int nDestination, int nOutputLevel, String strPath);

    public native void qlLog(String strTag, int nLevel, String strMessage);

    public native void qlSetLogLevel(int nOutputLevel);

    public native void qlSetLogMode(int nMode);

    public native void qlGetLog(ql_buffer buffer);

}
