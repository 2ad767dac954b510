/*
 * Opens the share panel through ShareModule.showDialog with no platform chosen, then checks which
 * targets it offers and that cancel closes it. Before each test, configure installs a share
 * configuration whose debug log reports non-debug and whose toast and pingback do nothing. Its
 * image loader fails every load, and the app keys are fixed. open follows the activity start that
 * showDialog records, builds that SharePanelActivity and idles the looper so that its dialog is
 * showing.
 */
package com.velreren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.velreren.share.delegate.IDebuglog;
import com.velreren.share.delegate.IImageLoader;
import com.velreren.share.delegate.IToast;
import com.velreren.share.delegate.ShareDelegate;
import com.velreren.share.deliver.IPingback;
import com.velreren.share.net.OnImageLoaderListener;
import com.velreren.share.view.SharePanelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.velreren.share.bean.ShareParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A plain Application is used, so only the configuration installed in configure shapes the panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareModuleTest {

    private Application app;

    @Before
    public void configure() {
        app = RuntimeEnvironment.getApplication();
        // ShareDelegate is a single shared instance, so the configuration is installed again
        // before every test.
        ShareDelegate.getInstance().config(new ShareConfigure.Builder()
                .debug(new IDebuglog() {
                    @Override
                    public void log(String tag, String msg) {
                    }

                    @Override
                    public boolean isDebug() {
                        return false;
                    }
                })
                .toast(new IToast() {
                    @Override
                    public void defaultToast(String text) {
                    }
                })
                .imageLoader(new IImageLoader() {
                    @Override
                    public void loadImage(Context context, String imgUrl, OnImageLoaderListener listener) {
                        // Every image load fails at once with its URL, so no picture is ever
                        // fetched.
                        listener.onLoadFailed(imgUrl);
                    }
                })
                .pingback(new IPingback() {
                    @Override
                    public void sendPingback(int result, String msg) {
                    }
                })
                .weChatKey("wx_test_app").qqKey("qq_test").sinaKey("sina_test").sinaRredirectUrl("").sinaScope("")
                .build());
    }

    private SharePanelActivity open(ShareParams params) {
        ShareModule.showDialog(app, params);
        // Under Robolectric, showDialog only records the start; the recorded intent is taken here
        // and the panel activity is built from it by hand.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SharePanelActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the activity through create, start and resume, and the idle that follows
        // runs anything it posted, such as showing its dialog.
        ActivityController<SharePanelActivity> controller = Robolectric.buildActivity(SharePanelActivity.class, started).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Without a target the panel offers what the device serves; cancel closes it and its host. */
    @Test
    public void panelOffersTheTargetsTheDeviceServes() {
        // No platform is set, so the panel has to choose its targets itself.
        SharePanelActivity panel = open(new ShareParams.Builder().title("t").description("d")
                .url("http://lemon.example/album/1").shareType("webpage").build());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.gv_share);
        List<String> labels = new ArrayList<>();
        // Each label is read from the view the adapter builds for that item, so the check covers
        // the shown text in adapter order.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        assertEquals(Arrays.asList(app.getString(R.string.sns_title_weixin_friends),
                app.getString(R.string.sns_title_weixin_friendsquan), app.getString(R.string.sns_title_link)), labels);

        // Cancel must both dismiss the dialog and finish the hosting activity.
        dialog.findViewById(R.id.dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(panel.isFinishing());
    }
}
