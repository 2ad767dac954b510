/*
 * Receives a tap on a Huawei-channel push notification, passes its payload on, and closes at once.
 * onCreate and onNewIntent both run handleHuaweiPushJump and then finish; onNewIntent first calls
 * setIntent so that getIntent returns the new Intent. The handler reads the PUSH_MSG_EXTRA string,
 * takes a content value from it with parseNotificationClickedMsgContent, and hands that to
 * HwPushMessageReceiver.sendNotificationMsgClick.
 */
package org.velreren.android.commonphonepad.pushmessage.huawei;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.iqiyi.commom.log.LogUtils;
import com.iqiyi.hwpush.receiver.HwPushMessageReceiver;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 华为Push跳转中转页面
 *
 */
public class HWPushTransferActivity extends Activity {
    private static final String TAG = "HWPushTransferActivity";
    
    private void handleHuaweiPushJump() {
        try {
            // Logging only, yet if parseUri throws URISyntaxException on the Intent's text, the
            // catch below skips reading and sending the extra.
            LogUtils.logd(TAG, "handleHuaweiPushJump intent = ", Intent.parseUri(getIntent().toString(), Intent.URI_INTENT_SCHEME));
            String extra = getIntent().getStringExtra("PUSH_MSG_EXTRA");
            LogUtils.logd(TAG, "handleHuaweiPushJump extra = ", extra);
            // Only a missing extra stops the send; an empty string goes on, fails as JSON, and is
            // sent as "".
            if(extra != null){
                HwPushMessageReceiver.sendNotificationMsgClick(this, parseNotificationClickedMsgContent(extra));
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logd(TAG, "onCreate");
        
        handleHuaweiPushJump();
        
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        LogUtils.logd(TAG, "onNewIntent");
        handleHuaweiPushJump();
        finish();
    }

    @Override
    protected void onResume() {
        LogUtils.logd(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.logd(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.logd(TAG, "onDestroy");
        super.onDestroy();
    }
    
    
    private static String parseNotificationClickedMsgContent(String msg) {
        String content = "";
        try {
            // msg must be a JSON array of objects. Text that is not an array, or an element that
            // is not an object, throws out of the loop and returns the content found so far.
            JSONArray array = new JSONArray(msg);
            for (int i = 0; i < array.length(); i++) {
                // The last element holding "content" counts. For
                // [{"content":"a"},{"content":"b"}] the result is "b". An empty array, or no
                // element with a non-null "content", gives "".
                content = array.getJSONObject(i).isNull("content") ? content : array.getJSONObject(i).optString("content");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

}
