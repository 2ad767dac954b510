package org.velreren.basecore.exception;

import java.util.Random;

import org.velreren.android.corejar.debug.DebugLog;

/**
 * A report of a failure the app went on after, written to the error log. It is made with
 * prepare(), filled in and sent with report(); setProportion lets only that share of the reports
 * through.
 */
public class SimpleExceptionReporter {

    private static final String TAG = "ExceptionReporter";
    private static final Random sRandom = new Random();

    private String mModule;
    private int mLevel;
    private String mTag;
    private int mProportion = 1;
    private int mTotal = 1;
    private String mDetail;
    private Throwable mThrowable;
    private boolean mWithStack;

    public static SimpleExceptionReporter prepare() {
        return new SimpleExceptionReporter();
    }

    public SimpleExceptionReporter setModule(String module) {
        mModule = module;
        return this;
    }

    public SimpleExceptionReporter setLevel(int level) {
        mLevel = level;
        return this;
    }

    public SimpleExceptionReporter setTag(String tag) {
        mTag = tag;
        return this;
    }

    /**
     * Lets proportion out of total reports through.
     */
    public SimpleExceptionReporter setProportion(int proportion, int total) {
        mProportion = proportion;
        mTotal = total;
        return this;
    }

    public SimpleExceptionReporter setDetail(String detail) {
        mDetail = detail;
        return this;
    }

    /**
     * withStack false reports only the throwable's text.
     */
    public SimpleExceptionReporter setThrowable(Throwable throwable, boolean withStack) {
        mThrowable = throwable;
        mWithStack = withStack;
        return this;
    }

    /**
     * True when the report was written.
     */
    public boolean report() {
        if (mTotal <= 0 || sRandom.nextInt(mTotal) >= mProportion) {
            return false;
        }
        Object cause = mThrowable == null ? "" : (mWithStack ? mThrowable : String.valueOf(mThrowable));
        DebugLog.e(TAG, "[", mModule, "][level ", mLevel, "][", mTag, "] ", mDetail, " ", cause);
        return true;
    }
}
