/*
 * Checks that WXEntryActivity passes a share outcome to the listener registered on
 * ShareResultTransfer and then finishes. It does this both when the activity is started with
 * WeChat's reply and when the reply reaches an activity that is already running. Each test sets
 * the platform and a listener, which stores "answer platform" in an AtomicReference, before the
 * activity receives any intent. answerFromWeChat builds each reply with the WeChat SDK's own
 * response classes.
 */
package com.iqiyi.lemon.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.velreren.share.model.ShareResultTransfer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The WeChat callback: WeChat starts WXEntryActivity with its answer to a share; the activity hands
 * the result to the share in progress and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void shareAnswerFromWeChatReachesTheShareAndClosesTheActivity() {
        AtomicReference<String> result = new AtomicReference<>();
        ShareResultTransfer.getInstance().setSharePlatform("wechat");
        ShareResultTransfer.getInstance().setShareResultListener((answer, platform) -> result.set(answer + " " + platform));

        // setup() runs the activity through create, start and resume, so the reply has been
        // handled before the assertions; ERR_USER_CANCEL reaches the listener as "cancel".
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class, answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL)).setup().get();

        assertEquals("cancel wechat", result.get());
        assertTrue(activity.isFinishing());
    }

    /** A later answer delivered to the running activity (singleTop) is the one handled. */
    @Test
    public void answerDeliveredToTheRunningActivityReachesTheShare() {
        AtomicReference<String> result = new AtomicReference<>();
        ShareResultTransfer.getInstance().setSharePlatform("wechat");
        ShareResultTransfer.getInstance().setShareResultListener((answer, platform) -> result.set(answer + " " + platform));

        // The first intent carries no reply, so only the later newIntent call supplies an answer;
        // ERR_OK then arrives as "success".
        ActivityController<WXEntryActivity> controller = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)).setup();
        controller.newIntent(answerFromWeChat(BaseResp.ErrCode.ERR_OK));

        assertEquals("success wechat", result.get());
        assertTrue(controller.get().isFinishing());
    }

    /** The intent WeChat sends back, built with the WeChat SDK's own message format and checksum. */
    private static Intent answerFromWeChat(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields into the bundle that becomes the intent's extras.
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        int sdkVersion = 638058496;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        // a.a is given the same content, version and package that are put in the extras above, so
        // changing one of those without the others makes the extras disagree.
        intent.putExtra("_mmessage_checksum", a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }
}
