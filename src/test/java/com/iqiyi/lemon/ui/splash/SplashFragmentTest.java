/*
 * Drives the app from its launcher screen through AppHost against the LemonBackend server, which
 * is started once for the class. One test checks that a release published there brings up the
 * update prompt after the consent tap. The other checks that a config published under the app name
 * is what ConfigService reports. Both published values are withdrawn after each test, so each
 * launch begins with nothing published.
 */
package com.iqiyi.lemon.ui.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.iqiyi.lemon.AppHost;
import com.iqiyi.lemon.app.LemonApplication;
import com.iqiyi.lemon.service.config.ConfigService;
import com.iqiyi.lemon.utils.DeviceUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LemonBackend;
import standin.StandIns;

/**
 * The splash's calls to the backend, through the app's signed requests and device token: the
 * update check and the dynamic config.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashFragmentTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @After
    public void withdraw() {
        // Withdrawing the release after every test keeps a published newer version from raising
        // the update dialog during the config test's launch.
        LemonBackend.publishRelease(null, null, null);
        LemonBackend.setConfig(DeviceUtil.getAppName(LemonApplication.getInstance()), null);
    }

    @Test
    public void newerReleaseShowsUpdateDialog() throws Exception {
        LemonBackend.publishRelease("1.4.0", null, "http://download-host.example/lemon.apk");
        AppHost host = new AppHost();
        host.start(host.launcher());
        // The update prompt is looked for only after the consent button has been tapped, so the
        // consent page has to appear first.
        assertTrue(host.tap("同意并继续"));
        assertTrue(host.texts().contains("发现新版本，是否现在更新？"));
    }

    @Test
    public void configSwitchesComeFromTheServer() throws Exception {
        LemonBackend.setConfig(DeviceUtil.getAppName(LemonApplication.getInstance()), "{\"ConfigKey_DisableUploadVideo\":true}");
        AppHost host = new AppHost();
        host.start(host.launcher());
        assertTrue(ConfigService.getInstance().getConfig("ConfigKey_DisableUploadVideo"));
        // A key missing from the published JSON reads as false.
        assertFalse(ConfigService.getInstance().getConfig("ConfigKey_DisableAutoGenerateGif"));
    }
}
