/*
 * A builder that collects the context, pingback context, logger, debug flag, interceptors and
 * exception reporter. init() then validates them and pushes them into PingbackManager and the
 * static holders used by logging and exception reporting. A static flag shared by every instance
 * lets only one init succeed; later calls throw. start() triggers sending of stored pingbacks, and
 * only after a successful init.
 */
package org.velreren.android.pingback;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.velreren.android.pingback.bizreport.IBizExceptionReporter;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextHolder;
import org.velreren.android.pingback.exception.PingbackRuntimeException;
import org.velreren.android.pingback.interceptor.PingbackInterceptor;
import org.velreren.android.pingback.internal.logger.PingbackLog;
import org.velreren.android.pingback.internal.utils.PingbackBizExceptionUtils;
import org.velreren.android.pingback.logger.IPingbackLogger;

/**
 * 用来创建/初始化PingbackManager的实例
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class PingbackInitializer {
    private Context mContext;
    private PingbackManager mPingbackManager;
    private PingbackContext mPingbackContext;
    private ArrayList<PingbackInterceptor> mPingbackInterceptors;
    private IPingbackLogger mLogger;
    private IBizExceptionReporter mBizExceptionReporter;
    private boolean mDebugMode = false;

    // Static, so the guard applies across all PingbackInitializer instances, not just this one.
    private static boolean sInitialized = false;

    public PingbackInitializer(@NonNull Context context) {
        // Keeps only the application context, so an Activity passed in is not retained.
        this.mContext = context.getApplicationContext();
    }

    private static void setInitialized(boolean initialized) {
        sInitialized = initialized;
    }

    /**
     * 此方法应该放在Application\业务Application的标准initXxx()方法中执行
     * 只能初始化一次。
     */
    public synchronized void init() {
        // A second init from any instance throws AlreadyInitializedException instead of silently
        // reconfiguring.
        if (sInitialized) {
            throw new AlreadyInitializedException();
        }

        // Only null if getApplicationContext() returned null in the constructor.
        if (mContext == null) {
            throw new MissingNecessaryComponentException("Context");
        }
        if (mPingbackContext == null) {
            throw new MissingNecessaryComponentException("PingbackContext");
        }

        mPingbackManager = PingbackManager.getInstance();

        // Interceptors are handed over in the order they were added, which is the order
        // PingbackManager consults them.
        if (mPingbackInterceptors != null && !mPingbackInterceptors.isEmpty()) {
            for (int i=0; i<mPingbackInterceptors.size(); i++) {
                PingbackInterceptor interceptor = mPingbackInterceptors.get(i);
                mPingbackManager.addInterceptor(interceptor);
            }
        }

        PingbackContextHolder.setContext(mContext);

        // setLogger must have been called before init; there is no null check, so a missing logger
        // throws NullPointerException here.
        mLogger.setDebug(mDebugMode);
        PingbackLog.setLogger(mLogger);

        PingbackBizExceptionUtils.setReporter(mBizExceptionReporter);

        // Runs after logger and reporter are installed, so anything logged during manager setup
        // goes through them.
        PingbackManager.init(mContext, mPingbackContext);

        // Set last, so an exception anywhere above leaves the flag false and a later init may
        // retry.
        setInitialized(true);
    }

    public PingbackInitializer setPingbackContext(PingbackContext pingbackContext) {
        this.mPingbackContext = pingbackContext;
        return this;
    }

    public PingbackInitializer setBizExceptionReporter(IBizExceptionReporter bizExceptionReporter) {
        this.mBizExceptionReporter = bizExceptionReporter;
        return this;
    }

    public PingbackInitializer setLogger(IPingbackLogger logger) {
        this.mLogger = logger;
        return this;
    }

    public PingbackInitializer setDebugMode(boolean debugMode) {
        this.mDebugMode = debugMode;
        return this;
    }

    public PingbackInitializer addInterceptor(PingbackInterceptor interceptor) {
        if (mPingbackInterceptors == null) {
            // Created lazily; a builder with no interceptors leaves the field null, and init skips
            // the copy.
            mPingbackInterceptors = new ArrayList<>(5);
        }
        mPingbackInterceptors.add(interceptor);
        return this;
    }

    // Without a prior successful init this silently does nothing.
    public void start() {
        if (sInitialized) {
            PingbackManager.getInstance().startPingback();
        }
    }

    static class AlreadyInitializedException extends PingbackRuntimeException {
        private static final String MSG = "PingbackManager is already initialized.";
        public AlreadyInitializedException() {
            super(MSG);
        }
    }

    static class MissingNecessaryComponentException extends PingbackRuntimeException {
        /**
         * For example, a missing PingbackContext yields "Failed to initialize PingbackManager,
         * PingbackContext is Missing".
         */
        private static final String MSG_FORMAT = "Failed to initialize PingbackManager, %s is Missing";
        public MissingNecessaryComponentException(String componentName) {
            super(String.format(MSG_FORMAT, componentName));
        }
    }
}
