package com.velreren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareModuleTest {

    private final List<String> toasts = new ArrayList<>();
    private Application app;

    @Before
    public void configure() {
        app = RuntimeEnvironment.getApplication();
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
                        toasts.add(text);
                    }
                })
                .imageLoader(new IImageLoader() {
                    @Override
                    public void loadImage(Context context, String imgUrl, OnImageLoaderListener listener) {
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
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SharePanelActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<SharePanelActivity> controller = Robolectric.buildActivity(SharePanelActivity.class, started).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private String picture() throws Exception {
        File file = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getAbsolutePath();
    }

    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The viewer's way: one target, from the application; first without the WeChat app, then with it. */
    @Test
    public void sharesAPictureToWeChatThroughItsSdk() throws Exception {
        String photo = picture();
        SharePanelActivity panel = open(new ShareParams.Builder().title("t").description("d")
                .imgUrl(photo).url(null).shareType("image").platfrom("wechat").build());
        assertEquals(app.getString(R.string.weixin_dialog_msg_no_weixin_app), toasts.get(toasts.size() - 1));
        assertTrue(panel.isFinishing());

        installWeChat();
        panel = open(new ShareParams.Builder().title("t").description("d")
                .imgUrl(photo).url(null).shareType("image").platfrom("wechat").build());
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        assertEquals(photo, request.getStringExtra("_wximageobject_imagePath"));
        assertEquals(0, request.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertTrue(request.getByteArrayExtra("_wxobject_thumbdata").length <= 32 * 1024);
        assertTrue(panel.isFinishing());
    }

    /** Without a target the panel offers what the device serves; cancel closes it and its host. */
    @Test
    public void panelOffersTheTargetsTheDeviceServes() {
        SharePanelActivity panel = open(new ShareParams.Builder().title("t").description("d")
                .url("http://lemon.example/album/1").shareType("webpage").build());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridView grid = (GridView) dialog.findViewById(R.id.gv_share);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid)).getText().toString());
        }
        assertEquals(Arrays.asList(app.getString(R.string.sns_title_weixin_friends),
                app.getString(R.string.sns_title_weixin_friendsquan), app.getString(R.string.sns_title_link)), labels);

        dialog.findViewById(R.id.dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(panel.isFinishing());
    }
}
