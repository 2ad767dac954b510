package com.velreren.security.fingerprint;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.context.QyContext;
import org.velreren.video.module.fingerprint.exbean.FingerPrintCallBack;

import standin.PassportServer;
import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device fingerprint: with nothing cached it is requested from the fingerprint server (signed
 * device data), cached, and then answered from the cache without a request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FingerPrintManagerTest {

    /** Asks with nothing cached and waits up to 20 s for the callback: the fingerprint, or "failed " and why. */
    private static String requestWithNothingCached(Application app) throws Exception {
        final AtomicReference<String> requested = new AtomicReference<>();
        FingerPrintCallBack callBack = new FingerPrintCallBack() {
            @Override
            public void onSuccess(String fingerPrint) {
                requested.set(fingerPrint);
            }

            @Override
            public void onFailed(String extra) {
                requested.set("failed " + extra);
            }
        };

        assertEquals("", FingerPrintManager.getInstance().getCachedFingerPrintOrDoRequest(app, callBack));
        long end = System.currentTimeMillis() + 20000;
        while (requested.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return requested.get();
    }

    @Test
    public void fingerprintIsRequestedOnceThenAnsweredFromTheCache() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        QyContext.sAppContext = app;
        String dfp = requestWithNothingCached(app);
        assertFalse(String.valueOf(dfp), dfp == null || dfp.isEmpty() || dfp.startsWith("failed"));

        final AtomicReference<String> cached = new AtomicReference<>();
        assertEquals(dfp, FingerPrintManager.getInstance().getCachedFingerPrintOrDoRequest(app, new FingerPrintCallBack() {
            @Override
            public void onSuccess(String fingerPrint) {
                cached.set(fingerPrint);
            }

            @Override
            public void onFailed(String extra) {
                cached.set("failed " + extra);
            }
        }));
        assertEquals(dfp, cached.get());
        assertEquals(dfp, FingerPrintManager.getInstance().getCachedFingerPrint(app));
    }

    /**
     * While the server is down each request ends in a failure after its last stage, also the second,
     * which finds the server's addresses recorded by the first.
     */
    @Test
    public void eachRequestEndsInAFailureWhileTheServerIsDown() throws Exception {
        StandIns.start();
        Application app = RuntimeEnvironment.getApplication();
        QyContext.sAppContext = app;
        PassportServer.refuseFingerprints(true);
        try {
            for (int i = 0; i < 2; i++) {
                String result = requestWithNothingCached(app);
                assertTrue("request " + i + ": " + result, result != null && result.startsWith("failed"));
            }
        } finally {
            PassportServer.refuseFingerprints(false);
        }
    }
}
