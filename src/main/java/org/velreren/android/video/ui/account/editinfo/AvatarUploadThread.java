package org.velreren.android.video.ui.account.editinfo;

import android.os.Handler;

import com.iqiyi.passportsdk.external.http.ICallback;
import com.iqiyi.passportsdk.utils.PayUserHelper;

import org.json.JSONObject;

/**
 * Uploads an avatar file. The handler gets message 1 with the new icon url, or message 2 with
 * "code#message" of a refusal (null when the network failed).
 */
public class AvatarUploadThread {

    private Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void send(String picPath, String authcookie) {
        PayUserHelper.uploadPic(picPath, authcookie, new ICallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                if ("A00000".equals(result.optString("code")) && data != null) {
                    mHandler.obtainMessage(1, data.optString("icon")).sendToTarget();
                } else {
                    mHandler.obtainMessage(2, result.optString("code") + "#" + result.optString("msg")).sendToTarget();
                }
            }

            @Override
            public void onFailed(Object error) {
                mHandler.obtainMessage(2, null).sendToTarget();
            }
        });
    }
}
