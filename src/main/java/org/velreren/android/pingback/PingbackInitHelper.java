/*
 * Registers the default upload URL and the parameter appenders in the shared
 * PingbackParameterRegistry, then builds a PingbackInitializer and calls init followed by start.
 * If no PingbackContext is given, a baseline one is used. Business exceptions are forwarded to
 * SimpleExceptionReporter. Any exception from init or start is logged and swallowed. This covers a
 * repeated call, where init throws AlreadyInitializedException, so the app never crashes here.
 */
package org.velreren.android.pingback;

import android.content.Context;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.pingback.baseline.interceptor.BaselineInterceptor;
import org.velreren.android.pingback.baseline.logger.BaselinePingbackLogger;
import org.velreren.android.pingback.baseline.params.LongyuanActCommonParameter;
import org.velreren.android.pingback.baseline.params.NetworkSecurityParameters;
import org.velreren.android.pingback.bizreport.IBizExceptionReporter;
import org.velreren.android.pingback.context.PingbackContext;
import org.velreren.android.pingback.context.PingbackContextBaselineImpl;
import org.velreren.basecore.exception.SimpleExceptionReporter;

/**
 * Initializes {@link PingbackManager} with the baseline components.
 */
public class PingbackInitHelper {

    private PingbackInitHelper() {}

    public static void initPingbackManager(Context context) {
        // Passing null makes the two-argument overload fall back to PingbackContextBaselineImpl.
        initPingbackManager(context, null);
    }

    public static void initPingbackManager(Context context, PingbackContext pingbackContext) {
        IBizExceptionReporter reporter = new IBizExceptionReporter() {
            @Override
            public void report(String tag, String detail, Throwable throwable, boolean reportMode, int reportProbability) {
                // Reports at level 2 under the "analytics" module, sampled at reportProbability
                // out of 100. For example, 5 means a proportion of 5/100.
                SimpleExceptionReporter.prepare().setModule("analytics").setLevel(2).setTag(tag)
                        .setProportion(reportProbability, 100).setDetail(detail).setThrowable(throwable, reportMode).report();
            }
        };

        // One instance serves as the default appender and as the appender for both act paths, so
        // all three share its state.
        LongyuanActCommonParameter actCommonParameter = new LongyuanActCommonParameter();
        PingbackParameterRegistry registry = PingbackParameterRegistry.getInstance();
        // Registration happens outside the try block, so it runs even when the later init fails.
        registry.registerDefaultUrl("http://pingback-msg.example/v5/alt/act");

        registry.registerDefaultCommonParameterAppender(actCommonParameter);
        registry.registerNetworkSecurityParameterAppender(new NetworkSecurityParameters());
        registry.registerCommonParameterAppender("/v5/alt/act", actCommonParameter);
        registry.registerCommonParameterAppender("/v5/mbd/act", actCommonParameter);

        if (pingbackContext == null) {
            pingbackContext = new PingbackContextBaselineImpl();
        }
        try {
            PingbackInitializer initializer = new PingbackInitializer(context)
                    .setPingbackContext(pingbackContext)
                    .setLogger(new BaselinePingbackLogger())
                    .setDebugMode(DebugLog.isDebug())
                    .addInterceptor(new BaselineInterceptor())
                    .setBizExceptionReporter(reporter);
            // init must run before start. start only sends when the static initialized flag was
            // set by a successful init.
            initializer.init();
            initializer.start();
        } catch (Exception e) {
            // Initialization failures are only logged, leaving PingbackManager uninitialized
            // rather than crashing the caller.
            DebugLog.e("PingbackInitHelper", e);
        }
    }
}
