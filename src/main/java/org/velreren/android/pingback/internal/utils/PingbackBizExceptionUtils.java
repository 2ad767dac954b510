package org.velreren.android.pingback.internal.utils;

import org.velreren.android.pingback.bizreport.IBizExceptionReporter;

/**
 * Hands the library's own failures to the reporter the app set; without one they are dropped.
 */
public class PingbackBizExceptionUtils {

    private static IBizExceptionReporter sReporter;

    public static void setReporter(IBizExceptionReporter reporter) {
        sReporter = reporter;
    }

    public static void report(String tag, String detail, Throwable throwable, boolean reportMode) {
        if (sReporter != null) {
            sReporter.report(tag, detail, throwable, reportMode, 100);
        }
    }

    public static void report(String tag, String detail, int reportProbability) {
        if (sReporter != null) {
            sReporter.report(tag, detail, null, false, reportProbability);
        }
    }
}
