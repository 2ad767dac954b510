package org.velreren.android.pingback.bizreport;

/**
 * Where the library reports its own failures. reportProbability is out of 100.
 */
public interface IBizExceptionReporter {
    void report(String tag, String detail, Throwable throwable, boolean reportMode, int reportProbability);
}
